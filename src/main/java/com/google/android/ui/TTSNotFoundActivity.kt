/*
 * Runs a bottom-sheet flow through six Step states, each shown by its own fragment that is created
 * once and reused. The step changes through confirm clicks, the public methods moveToStep2,
 * openPlayStore and startStep2Wait, and the StepController completion callbacks. Every change ends
 * in updateStepUi, which swaps the fragment and starts the controller when entering STEP1_WAITING
 * or STEP2. onShow sets up the lifecycle helpers, TTS binding, the controller and the first
 * fragment, then plays the entrance animation. Back presses go through ExitAnimState, so the sheet
 * slides out before finish runs.
 */
package com.google.android.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import p7.ActivityHelper
import p7.AppLogger
import p7.FragmentAnimations
import p7.LaunchPrefs
import p7.LayoutIds
import p7.StringRes
import p7.ViewIds

import r7.Step1CompleteFragment
import r7.Step1Fragment
import r7.Step1WaitingFragment
import r7.Step2CompleteFragment
import r7.Step2Fragment
import r7.Step2WaitingFragment
import r7.StepFragment

import s7.LifecycleHelper
import s7.StepController
import s7.StepEvent
import s7.TtsHelper

import t5.BaseActivity

class TTSNotFoundActivity : BaseActivity(), StepController.StepListener {

    /**
     * Declared in the order advanceStep walks them, and STEP2_COMPLETE is the last state.
     */
    enum class Step {
        STEP1,
        STEP1_WAITING,
        STEP1_COMPLETE,
        STEP2,
        STEP2_WAITING,
        STEP2_COMPLETE
    }

    /**
     * Guards onBackPressed. NONE starts the slide-out, DOING ignores further presses, and DONE
     * lets finish proceed.
     */
    enum class ExitAnimState {
        EXIT_ANIM_NONE,
        EXIT_ANIM_DOING,
        EXIT_ANIM_DONE
    }

    /**
     * Created on first access, so the calls in onShow, onResume and onDestroy all reach one shared
     * instance.
     */
    private val stepController by lazy { StepController(this, this) }

    private var exitAnimState = ExitAnimState.EXIT_ANIM_NONE

    /**
     * Each fragment is built once, so updateStepUi can compare fragments by reference to tell
     * whether the step's fragment changed.
     */
    private val step1Fragment  by lazy { Step1Fragment.create() }
    private val step1WaitingFragment  by lazy { Step1WaitingFragment.create() }
    private val step1CompleteFragment  by lazy { Step1CompleteFragment.create() }

    private val step2Fragment  by lazy { Step2Fragment.create() }
    private val step2WaitingFragment  by lazy { Step2WaitingFragment.create() }
    private val step2CompleteFragment  by lazy { Step2CompleteFragment.create() }
    private var currentStep = Step.STEP1

    /**
     * Initialising this creates step1Fragment when the activity is constructed. It starts out
     * equal to the STEP1 fragment, which is why updateStepUi needs its Step1Fragment exception to
     * commit on the first call.
     */
    private var currentFragment: StepFragment = step1Fragment

    override fun getLayoutId(): Int = LayoutIds.activityTtsNotFound

    private fun setupClickListeners() {
        findViewById<Button>(ViewIds.confirmButton).setOnClickListener { onConfirmClick(it) }
        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener { onCloseClick(it) }
    }

    private fun onConfirmClick(view: View) {
        // Moves forward one state and redraws.
        advanceStep()
        updateStepUi()
    }

    private fun onCloseClick(view: View) {
        AppLogger.getInstance().log("TTSNotFoundActivity", "click close")
        // Goes through the exit-animation guard instead of finishing directly.
        onBackPressed()
    }

    private fun playEntranceAnimation() {
        // Fades the background alpha from 0 to 127, about half opacity, over 300 ms while the
        // sheet slides up.
        val bgAnim = ValueAnimator.ofInt(0, 127)
        bgAnim.duration = 300L
        bgAnim.addUpdateListener { onEntranceAnimationUpdate(it) }
        bgAnim.start()

        val sheet = findViewById<ConstraintLayout>(ViewIds.bottomSheet)
        // Setting y stores the screen height minus the sheet's top as translationY. Animating
        // translationY to 0 then brings the sheet up from below the screen.
        sheet.y = resources.displayMetrics.heightPixels.toFloat()
        sheet.visibility = View.VISIBLE
        sheet.animate().translationY(0f).setDuration(300L).start()
    }

    private fun onEntranceAnimationUpdate(animator: ValueAnimator) {
        try {
            // Black with the animated alpha, so a value of 127 gives 0x7F000000.
            val argb = Color.argb(animator.animatedValue as Int, 0, 0, 0)
            findViewById<ConstraintLayout>(ViewIds.background).setBackgroundColor(argb)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startExitAnimation() {
        // Set first so that back presses during the 300 ms slide-out are ignored by onBackPressed.
        exitAnimState = ExitAnimState.EXIT_ANIM_DOING

        val bgAnim = ValueAnimator.ofInt(127, 0)
        bgAnim.duration = 300L
        bgAnim.addUpdateListener { onExitAnimationUpdate(it) }
        bgAnim.start()

        val sheet = findViewById<ConstraintLayout>(ViewIds.bottomSheet)
        // Slides the sheet down by one screen height. The end listener marks the state DONE and
        // calls onBackPressed again, which now calls finish.
        sheet.animate().translationY(resources.displayMetrics.heightPixels.toFloat()).setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        exitAnimState = ExitAnimState.EXIT_ANIM_DONE
                        onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            .start()
    }

    private fun onExitAnimationUpdate(animator: ValueAnimator) {
        try {
            val argb = Color.argb(animator.animatedValue as Int, 0, 0, 0)
            findViewById<ConstraintLayout>(ViewIds.background).setBackgroundColor(argb)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun commitFragment() {
        try {
            // The STEP1 fragment is replaced without a transition, and every later step uses the
            // custom enter, exit and pop animations.
            if (currentStep == Step.STEP1) {
                supportFragmentManager.beginTransaction().replace(ViewIds.fragmentContainer, currentFragment).commit()
            } else {
                supportFragmentManager.beginTransaction().setCustomAnimations(
                    FragmentAnimations.enter,
                    FragmentAnimations.exit,
                    FragmentAnimations.popEnter,
                    FragmentAnimations.popExit
                ).replace(
                    ViewIds.fragmentContainer,
                    currentFragment
                ).commit()
            }
        } catch (e: Exception) {
            // A failed commit is only printed, while currentFragment has already been switched.
            e.printStackTrace()
        }
    }

    private fun updateStepUi() {
        val nextFragment = when (currentStep) {
            Step.STEP1 -> step1Fragment
            Step.STEP1_WAITING -> step1WaitingFragment
            Step.STEP1_COMPLETE -> step1CompleteFragment
            Step.STEP2 -> step2Fragment
            Step.STEP2_WAITING -> step2WaitingFragment
            Step.STEP2_COMPLETE -> step2CompleteFragment
        }

        // The first step's fragment is always committed; other fragments only when they change
        if (currentFragment !is Step1Fragment && currentFragment == nextFragment) {
            return
        }

        currentFragment = nextFragment
        commitFragment()

        // These side effects run only when the fragment actually changed. STEP1_WAITING starts the
        // controller at once, STEP2 starts it 500 ms later on the main looper, and the other steps
        // do nothing.
        when (currentStep) {
            Step.STEP1 -> { }
            Step.STEP1_WAITING -> stepController.start()
            Step.STEP1_COMPLETE -> { }
            Step.STEP2 -> Handler(Looper.getMainLooper()).postDelayed({ runDelayedStep2() }, 500L)
            Step.STEP2_WAITING -> { }
            Step.STEP2_COMPLETE -> { }
        }
    }

    private fun runDelayedStep2() {
        try {
            // Any exception from the delayed start is printed, so it cannot escape the main-thread
            // callback.
            stepController.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun advanceStep() {
        currentStep = when (currentStep) {
            Step.STEP1 -> Step.STEP1_WAITING
            Step.STEP1_WAITING -> Step.STEP1_COMPLETE
            Step.STEP1_COMPLETE -> Step.STEP2
            Step.STEP2 -> Step.STEP2_WAITING
            Step.STEP2_WAITING -> Step.STEP2_COMPLETE
            // STEP2_COMPLETE maps to itself, so further confirms keep the step, and the early
            // return in updateStepUi leaves the UI unchanged.
            Step.STEP2_COMPLETE -> Step.STEP2_COMPLETE
        }
    }

    override fun onStep2Complete(complete: Boolean) {
        // A false result is ignored, and the step stays where it was.
        if (complete) {
            currentStep = Step.STEP2_COMPLETE
            updateStepUi()
        }
    }

    override fun onStep1Complete(complete: Boolean) {
        if (complete) {
            // Jumps straight to STEP1_COMPLETE from whatever step is current.
            currentStep = Step.STEP1_COMPLETE
            updateStepUi()
        }
    }

    override fun finish() {
        super.finish()
        // Unregisters after super.finish, pairing with the register call in onShow.
        LifecycleHelper.unregister(this)
    }

    override fun onShow() {
        LifecycleHelper.enableLifecycle(this, true)
        LifecycleHelper.register(this)
        TtsHelper.bind(this)
        // The controller is initialised before the first updateStepUi, which only commits the
        // STEP1 fragment and starts nothing.
        stepController.init()
        updateStepUi()
        playEntranceAnimation()
        setupClickListeners()
        // On the first show the count goes from 0 to 1. Any show with a count of at least 1 sets
        // the shown flag instead, so the flag is first set on the second show.
        if (LaunchPrefs.launchCount() >= 1) {
            LaunchPrefs.setShownFlag(true)
        } else {
            LaunchPrefs.setLaunchCount(LaunchPrefs.launchCount() + 1)
        }
        // The confirm button, which steps manually through the states, is visible only while the
        // logger is enabled.
        if (AppLogger.getInstance().enabled) {
            findViewById<Button>(ViewIds.confirmButton).visibility = View.VISIBLE
        } else {
            findViewById<Button>(ViewIds.confirmButton).visibility = View.GONE
        }
        AppLogger.getInstance().log("TTSNotFoundActivity", "show")
    }

    override fun onBackPressed() {
        // DOING matches neither branch, so presses during the slide-out do nothing.
        if (exitAnimState == ExitAnimState.EXIT_ANIM_DONE) {
            finish()
        } else if (exitAnimState == ExitAnimState.EXIT_ANIM_NONE) {
            startExitAnimation()
        }
    }

    override fun onDestroy() {
        stepController.release()
        AppLogger.getInstance()
        super.onDestroy()
    }

    override fun onResume() {
        // Runs before super.onResume on every resume, including returns from the store or settings
        // screens opened below.
        stepController.resume()
        super.onResume()
    }

    companion object

    fun moveToStep2() {
        // Jumps to STEP2 from any step, and updateStepUi then schedules the controller start 500
        // ms later.
        currentStep = Step.STEP2
        updateStepUi()
    }

    fun openPlayStore() {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Targets the Play Store app by package. If it is missing,
                // ActivityNotFoundException skips the step change below.
                data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                setPackage("com.android.vending")
            }
            startActivity(intent)
            currentStep = Step.STEP1_WAITING
            updateStepUi()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun startStep2Wait() {
        // Settings are opened before the step becomes STEP2_WAITING, whose fragment triggers no
        // side effect in updateStepUi.
        ActivityHelper.openSettings(this)
        currentStep = Step.STEP2_WAITING
        updateStepUi()
    }

    fun showMessage() {
        ActivityHelper.createDialog(this).showText(getString(StringRes.dialogMessage), false)
    }

    override fun onStepChanged(currStep: StepEvent) {
    }
}
