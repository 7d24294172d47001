/*
 * Extends AppCompatTextView so compound drawables get per-side pixel sizes from XML attributes,
 * with 0 meaning the drawable's own size, and get their bounds reapplied on every size change.
 * When alignCenter is false, side icons move toward the first line and top or bottom icons toward
 * the left edge. setRating maps a rating string to an icon and label. playSequence runs a fade
 * loop that keeps swapping the text between two ratings until clearAnimation runs or the activity
 * is finishing.
 */
package com.cylalor.selfspread.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cylalor.selfspread.R;

/**
 * 可以得到TextView担当了左/上/右/下图片
 */
public class TextViewDrawable extends AppCompatTextView {
    /**
     * Latest size from onSizeChanged; width sets the horizontal offset of top and bottom icons
     * when alignCenter is false.
     */
    private int width;
    private int height;
    private Context context;
    //图片和字对正归中
    private boolean alignCenter = true;

    public TextViewDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs, defStyleAttr);
    }

    public TextViewDrawable(Context context) {
        this(context, null);
        this.context = context;
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Sizes are read in pixels; any unset attribute gives 0, which later means the drawable's
        // intrinsic size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawable);
        leftWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftWidth, 0x00);//获取通过DrawableLeftWidth设置的数据，如果未设置，返回默认值0
        topWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopWidth, 0x00);//获取通过DrawableTopWidth设置的数据，如果未设置，返回默认值0
        rightWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightWidth, 0x00);
        bottomWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomWidth, 0x00);

        leftHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftHeight, 0x00);
        topHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopHeight, 0x00);
        rightHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightHeight, 0x00);
        bottomHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomHeight, 0x00);

        alignCenter = typedArray.getBoolean(R.styleable.TextViewDrawable_isAliganCenter, true);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Bounds are reapplied on each size change because the offsets that are not centered
        // depend on the current width and line count.
        applyDrawables();
    }

    private int leftWidth, topWidth, rightWidth, bottomWidth;
    private int leftHeight, topHeight, rightHeight, bottomHeight;

    public void setLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            // Bounds must be set before setCompoundDrawables, which uses them as given; passing
            // only the left slot clears any top, right or bottom drawable.
            setDrawableBounds(drawable, 0x00, leftWidth, leftHeight);
        }
        setCompoundDrawables(drawable, null, null, null);
    }

    private void applyDrawables() {
        // getCompoundDrawables returns left, top, right and bottom in that order, matching the
        // position codes 0 to 3 used below.
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0x00];
        Drawable top = drawables[0x01];
        Drawable right = drawables[0x02];
        Drawable bottom = drawables[0x03];

        if (left != null) {
            setDrawableBounds(left, 0x00, leftWidth, leftHeight);
        }
        if (top != null) {
            setDrawableBounds(top, 0x01, topWidth, topHeight);
        }
        if (right != null) {
            setDrawableBounds(right, 0x02, rightWidth, rightHeight);
        }
        if (bottom != null) {
            setDrawableBounds(bottom, 0x03, bottomWidth, bottomHeight);
        }
        setCompoundDrawables(left, top, right, bottom);
    }

    private void setDrawableBounds(Drawable drawable, int position, int width, int height) {
        // A zero size falls back to the intrinsic one, e.g. width 0 with a 48-pixel icon gives 48.
        int realWidth = (width == 0x00) ? drawable.getIntrinsicWidth() : width;
        int realHeight = (height == 0x00) ? drawable.getIntrinsicHeight() : height;
        int drawableLeft, drawableRight, drawableTop, drawableBottom;
        drawableLeft = drawableRight = drawableTop = drawableBottom = 0x00;

        switch (position) {
            case 0x00://左对齐
                drawableLeft = 0x00;
                if (alignCenter) {
                    drawableTop = 0x00;
                } else {
                    // Moves the icon up toward the first line: with 3 lines of 40 pixels, -3*40/2
                    // + 40/2 = -60 + 20 = -40, so the bounds run from -40 to -40 + realHeight; one
                    // line gives no shift.
                    drawableTop = -getLineCount() * getLineHeight() / 0x02 + getLineHeight() / 0x02;
                }
                drawableRight = realWidth;
                drawableBottom = drawableTop + realHeight;
                break;
            case 0x02://右对齐，实现与0x00相同
                drawableLeft = 0x00;
                if (alignCenter) {
                    drawableTop = 0x00;
                } else {
                    drawableTop = -getLineCount() * getLineHeight() / 0x02 + getLineHeight() / 0x02;
                }
                drawableRight = realWidth;
                drawableBottom = drawableTop + realHeight;
                break;
            case 0x01://顶部对齐
            case 0x03://底部对齐，实现与0x01相同
                if (alignCenter) {
                    drawableLeft = 0x00;
                } else {
                    // Moves the icon toward the left edge: with width 300 and realWidth 40, -300/2
                    // + 40/2 = -130, so the bounds run from -130 to -90.
                    drawableLeft = -this.width / 0x02 + realWidth / 0x02;
                }
                drawableTop = 0x00;
                drawableBottom = 0x00 + realHeight;
                drawableRight = drawableLeft + realWidth;
                break;
            // Any unknown position keeps all four bounds at 0, so the drawable gets zero
            // size.
            default:
                break;
        }
        drawable.setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    private boolean autoFade = false;
    /**
     * True while the fade loop should go on; clearAnimation sets it false, and each pending step
     * checks it before starting the next one.
     */
    private boolean animating = false;

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        animating = false;
        setAlpha(1.f);
    }

    /**
     * The current text stays during the first hold, so target is the first value swapped in.
     */
    public void playSequence(Activity activity, final String from, final String target) {
        animating = true;
        runAnimationCycle(activity, from, target);
    }

    /**
     * One cycle holds at full alpha for 2000 ms, fades to 0.2 in 200 ms, sets the rating to
     * target, fades back in 200 ms, then calls itself with from and target swapped, so the next
     * cycle shows from. Every step first checks whether the activity is gone or finishing.
     */
    private void runAnimationCycle(final Activity activity, final String from, final String target) {
        stopIfFinished(activity);
        if (!animating) {
            setAlpha(1.f);
        } else {
            try {
                animate().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        stopIfFinished(activity);
                        if (!animating) {
                            setAlpha(1.f);
                        } else {
                            animate().setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    stopIfFinished(activity);
                                    if (!animating) {
                                        setAlpha(1.f);
                                    } else {
                                        setRating(target);
                                        animate().setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                stopIfFinished(activity);
                                                if (!animating) {
                                                    setAlpha(1.f);
                                                } else {
                                                    runAnimationCycle(activity, target, from);
                                                }
                                            }
                                        }).alpha(1.f).setDuration(200).start();
                                    }
                                }
                            }).alpha(.2f).setDuration(200).start();
                        }
                    }
                }).alpha(1.f).setDuration(2000).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or finishing activity stops the loop through clearAnimation.
     */
    private void stopIfFinished(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            clearAnimation();
        }
    }

    public void setRating(String rating) {
        // A null context or a null or empty rating leaves the view unchanged.
        if (context != null) {
            if (!TextUtils.isEmpty(rating)) {
                setVisibility(VISIBLE);
                String text = "";
                int imageId = -1;

                try {
                    // For example, "4" gives the star and "4.0", "-1" gives thumbs with
                    // editors_choice, "2500" gives the trophy with best_of and 2500, and "-2"
                    // gives thumbs with user_choice. "10" or "2000" hides the view with empty
                    // text.
                    Float number = Float.valueOf(rating);
                    if (number >= 0 && number <= 5) {
                        imageId = R.drawable.selfspread_ads_card_star;
                        text = number + "";
                    } else if (number == -1) {
                        imageId = R.drawable.selfspread_ads_card_thumbs;
                        text = context.getString(R.string.editors_choice);
                    } else if (number > 2000) {
                        imageId = R.drawable.selfspread_ads_card_trophy;
                        text = context.getString(R.string.best_of, "" + number.intValue());
                    } else if (number == -2) {
                        imageId = R.drawable.selfspread_ads_card_thumbs;
                        text = context.getString(R.string.user_choice);
                    } else {
                        setVisibility(GONE);
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric text such as "New" is shown as it is, with the fire icon.
                    imageId = R.drawable.selfspread_ads_card_fire;
                    text = rating;
                }

                setText(text);
                // imageId stays -1 only in the hidden case, so no icon is set there.
                if (imageId >= 0) {
                    setLeftDrawable(context.getResources().getDrawable(imageId));
                }
            }
        }
    }
}
