/*
 * Turns the reminders saved in preferences into alarms and matching JobScheduler jobs. Each
 * refresh first cancels what the previous schedule recorded, then reparses the reminders string
 * and schedules selected reminders in two id ranges: 2048 plus position for one list, and 3048
 * plus position for those where isInvalidIndex is true. The counts written after scheduling tell
 * the next cancel how many ids to clear, so cancel must run before schedule. Each schedule also
 * sets a cycle alarm 24 hours out with request code 1025, and a pause time stored in preferences
 * holds back the 2048 list on that day and the next.
 */
package loseweight.weightloss.absworkout.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.DateUtils;
import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.Calendar;

import loseweight.weightloss.absworkout.service.ReminderJobService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;

public class ReminderManager {
	private static ReminderManager instance;

	private ReminderManager() {
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized ReminderManager getInstance() {
		if (instance == null) {
			instance = new ReminderManager();
		}

		return instance;
	}

	public static int pendingId = -1;

	/**
	 * requestType 0 handles both lists, 1 only the 2048 list, 2 only the 3048 list; any other
	 * value clears and resets only the snooze and cycle alarms.
	 */
	public void refreshAlarms(Context ctx, int requestType) {
		cancelAlarms(ctx, requestType);
		
		scheduleAlarms(ctx, requestType,false,false,false);
	}

	/**
	 * The three flags reach setAlarms, where they can hold back today's alarm for some reminders;
	 * refreshAlarms passes all of them as false.
	 */
	public synchronized void refreshAlarmsWithFlags(Context ctx, int requestType, boolean setMinus1,boolean setMinus2,boolean setMinus3) {
		cancelAlarms(ctx, requestType);

		scheduleAlarms(ctx, requestType,setMinus1,setMinus2,setMinus3);
	}

	public void scheduleAlarms(Context ctx, int requestType,boolean setMinus1,boolean setMinus2,boolean setMinus3) {
		String reminderStr = AppPrefs.getString2(ctx,
				"reminders", "");
		// Unless the stored string contains "[", nothing is scheduled, not even the cycle alarm,
		// so an empty preference leaves no alarms after the preceding cancel.
		if (reminderStr.contains("[")) {
			ArrayList<Reminder> reminders = new ArrayList<Reminder>();
			ArrayList<Reminder> reminders_stretch = new ArrayList<Reminder>();

			try {
				JSONArray ary = new JSONArray(reminderStr);
				for (int i = 0; i < ary.length(); i++) {
					JSONObject obj = ary.getJSONObject(i);
					Reminder reminder = new Reminder(obj);
					// Unselected reminders are dropped here, so positions and ids count only
					// selected entries, e.g. three stored entries of one list that are on, off, on
					// use ids 2048 and 2049.
					if (reminder.selected) {
						if (ThirtyDayUtils.isInvalidIndex(reminder.type)) {
							reminders_stretch.add(reminder);
						} else {
							reminders.add(reminder);
						}
					}
				}

				boolean doNotify = true;
				long nowMillis = DateUtils.getUtcTimeMillis();
				Long nextNoactionTime = AppPrefs.getLong2(ctx,
						"reminder_next_noaction_time", -1L);
				// 暂停提醒的当天及次日不提醒
				if (nextNoactionTime > 0) {
					// A stored time on day D turns reminders off on D and D+1; they return on D+2,
					// and a value of 0 or less skips the check.
					if (AppUtils.isSameDay(nextNoactionTime, nowMillis)
							|| AppUtils.isSameDay(nextNoactionTime + 86400000L, nowMillis)) {
						doNotify = false;
					}
				}

				if (requestType == 0) {
					setAlarms(ctx, 2048, reminders, doNotify,setMinus1,setMinus2,setMinus3);
					setAlarms(ctx, 3048, reminders_stretch, doNotify,setMinus1,setMinus2,setMinus3);

					// These counts equal the number of ids just used per list, so cancelAlarms can
					// rebuild each one; if parsing threw above, they are not updated and the old
					// counts remain.
					AppPrefs.putIntApply(ctx, "reminders_num", reminders.size());
					AppPrefs.putIntApply(ctx, "reminders_stretch_num", reminders_stretch.size());
				} else if (requestType == 2) {
					setAlarms(ctx, 3048, reminders_stretch, doNotify,setMinus1,setMinus2,setMinus3);
					AppPrefs.putIntApply(ctx, "reminders_stretch_num",
							reminders_stretch.size());
				} else if (requestType == 1) {
					setAlarms(ctx, 2048, reminders, doNotify,setMinus1,setMinus2,setMinus3);
					AppPrefs
							.putIntApply(ctx, "reminders_num", reminders.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 下一个循环里设置提醒
			Intent rpcIntent = new Intent(ctx, Receiver.class);
			// This runs even when parsing failed, since the catch closes before it; the cycle
			// alarm's action and request code 1025 match what cancelAlarms rebuilds.
			rpcIntent
					.setAction("loseweight.weightloss.absworkout.Reminder.cycle");
			int nextId = 1025;
			rpcIntent.putExtra("id", nextId);
			PendingIntent nextPi = PendingIntent.getBroadcast(ctx, nextId,
					rpcIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 24 * 60 * 60 * 1000, nextPi);
			pendingId = -1;
		}
	}

	/**
	 * Sets an alarm and a job with the same id, basicId plus list position, for each reminder
	 * whose time and repeat days allow it today or, once today's time has passed, tomorrow. Only
	 * that one occurrence is set, so later days need another refresh.
	 */
	private void setAlarms(Context ctx, int basicId,
						   ArrayList<Reminder> reminders, boolean doNotify, boolean setMinus1, boolean setMinus2,boolean setMinus3) {

		for (int i = 0; i < reminders.size(); i++) {
			Reminder reminder = reminders.get(i);
			if (!reminder.selected) {// 去除用户手动停止提醒
				continue;
			}
			int h = reminder.hour;
			int m = reminder.minute;
			Calendar calendar = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) while repeatDays is 0-based, so
			// today is currentDay - 1 and tomorrow is currentDay, with 7 wrapping to 0.
			int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
			// Keeps today's date and replaces only the clock time; milliseconds are left as they
			// were at the moment of the call.
			calendar.set(Calendar.HOUR_OF_DAY, h);
			calendar.set(Calendar.MINUTE, m);
			calendar.set(Calendar.SECOND, 0);

			Intent rpcIntent = new Intent(ctx, Receiver.class);
			rpcIntent.setAction("loseweight.weightloss.absworkout.Reminder");
			int alarmId = basicId + i;
			rpcIntent.putExtra("id", alarmId);
			// Setting an alarm with an equal PendingIntent replaces any earlier alarm for this id
			// instead of adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmId,
					rpcIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			long time = calendar.getTimeInMillis();
			try {
				// 暂停提醒，拉伸提醒不受影响
				if (ThirtyDayUtils.isInvalidIndex(reminder.type) || doNotify) {
					// Example: at Tuesday 20:00 a 07:30 reminder is past, so currentDay 3 checks
					// repeatDays[3] (Wednesday) and sets Wednesday 07:30.
					if (time < System.currentTimeMillis()) {
						// 明天的星期下标，周六之后为周日
						if (currentDay > 6) {
							currentDay = 0;
						}
						if (reminder.repeatDays[currentDay]) {
							time += 86400000L;
							am.set(AlarmManager.RTC_WAKEUP, time, pi);
							// The job is due at the same moment, and its id equals the alarm's
							// request code so that cancelJob can find it.
							scheduleJob(ctx, alarmId, time - System.currentTimeMillis());
						}
					} else { // 是否来今日提醒
							// Passes when isInvalidIndex is false and either setMinus1 is false or
							// the list holds more than one reminder, or when the type is -2 with
							// setMinus2 false, or -3 with setMinus3 false.
							if (!ThirtyDayUtils.isInvalidIndex(reminder.type)&&(!setMinus1 || reminders.size()>1) || (reminder.type == -2 && !setMinus2) || (reminder.type == -3 && !setMinus3)) {
								// Today's index, e.g. Monday gives DAY_OF_WEEK 2 and reads
								// repeatDays[1].
								if (reminder.repeatDays[currentDay - 1]) {
									am.set(AlarmManager.RTC_WAKEUP, time, pi);
									scheduleJob(ctx, alarmId, time - System.currentTimeMillis());
								}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Minimum latency and override deadline are both the delay, so the job is due at that moment;
	 * scheduling an id that already exists replaces that job. Failures are printed and ignored,
	 * leaving the alarm set before this call in place.
	 */
	public static void scheduleJob(Context ctx, int jobId, long delay) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				ComponentName cn = new ComponentName(ctx, ReminderJobService.class);
				JobInfo jobInfo = new JobInfo.Builder(jobId, cn)
						.setMinimumLatency(delay)
						.setOverrideDeadline(delay)
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
						.build();
				JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				jobScheduler.schedule(jobInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike scheduleJob, this does not catch exceptions itself; in this class every call sits
	 * inside the try in cancelAlarms.
	 */
	public static void cancelJob(Context ctx, int jobId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			jobScheduler.cancel(jobId);
		}
	}

	/**
	 * Rebuilds PendingIntents equal to those set earlier, with the same Receiver component, action
	 * and request code. Extras take no part in that match, so the id extra does not affect which
	 * alarm is cancelled.
	 */
	private void cancelAlarms(Context ctx, int requestType) {
		try {
			Intent rpcIntent = null;
			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);

			PendingIntent pi = null;
			if (requestType == 0) {
				// The count from the last schedule sets the range, e.g. reminders_num 3 clears ids
				// 2048 to 2050.
				int num = AppPrefs.getIntValue(ctx, "reminders_num", 0);

				for (int k = 0; k < num; k++) {
					rpcIntent = new Intent(ctx, Receiver.class);
					rpcIntent
							.setAction("loseweight.weightloss.absworkout.Reminder");
					rpcIntent.putExtra("id",
							2048 + k);
					pi = PendingIntent.getBroadcast(ctx,
							2048 + k, rpcIntent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					am.cancel(pi);
					cancelJob(ctx, 2048 + k);
				}

				int stretch_num = AppPrefs.getIntValue(ctx,
						"reminders_stretch_num", 0);

				for (int k = 0; k < stretch_num; k++) {
					rpcIntent = new Intent(ctx, Receiver.class);
					rpcIntent
							.setAction("loseweight.weightloss.absworkout.Reminder");
					rpcIntent.putExtra("id",
							3048 + k);
					pi = PendingIntent.getBroadcast(ctx,
							3048 + k,
							rpcIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					am.cancel(pi);
					cancelJob(ctx, 3048 + k);
				}
			} else if (requestType == 2) {
				int stretch_num = AppPrefs.getIntValue(ctx,
						"reminders_stretch_num", 0);

				for (int k = 0; k < stretch_num; k++) {
					rpcIntent = new Intent(ctx, Receiver.class);
					rpcIntent
							.setAction("loseweight.weightloss.absworkout.Reminder");
					rpcIntent.putExtra("id",
							3048 + k);
					pi = PendingIntent.getBroadcast(ctx,
							3048 + k,
							rpcIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					am.cancel(pi);
					cancelJob(ctx, 3048 + k);
				}
			} else if (requestType == 1) {
				int num = AppPrefs.getIntValue(ctx, "reminders_num", 0);

				for (int k = 0; k < num; k++) {
					rpcIntent = new Intent(ctx, Receiver.class);
					rpcIntent
							.setAction("loseweight.weightloss.absworkout.Reminder");
					rpcIntent.putExtra("id",
							2048 + k);
					pi = PendingIntent.getBroadcast(ctx,
							2048 + k, rpcIntent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					am.cancel(pi);
					cancelJob(ctx, 2048 + k);
				}
			}

			// cancel the snooze alarm and its job (ReminderNotifier.scheduleReminder)
			rpcIntent = new Intent(ctx, Receiver.class);
			rpcIntent.setAction("loseweight.weightloss.absworkout.Reminder");
			// The request code depends on reminders_num as read now, defaulting to 1, e.g. 3 gives
			// 2052; in refreshAlarms it is read before the new schedule updates that count.
			int num = AppPrefs.getIntValue(ctx, "reminders_num", 1);
			rpcIntent.putExtra("id",
					2048);
			pi = PendingIntent.getBroadcast(
					ctx,
					num + 2048 + 1,
					rpcIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pi);
			cancelJob(ctx, num + 2048 + 1);

			rpcIntent = new Intent(ctx, Receiver.class);
			rpcIntent
					.setAction("loseweight.weightloss.absworkout.Reminder.cycle");
			rpcIntent.putExtra("id",
					1025);
			pi = PendingIntent.getBroadcast(ctx,
					1025, rpcIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// The cycle alarm is cleared for every requestType; scheduleAlarms sets a fresh one
			// whenever the stored string contains "[".
			am.cancel(pi);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses selectTime as hour:minute, e.g. "07:30" gives 7 and 30, while text without ":" or
	 * with non-digit parts leaves both at -1. The new reminder is appended after the stored ones,
	 * switched on for all seven days with the default type 0, and rescheduling uses requestType 1,
	 * which covers only the 2048 list.
	 */
	public void addReminder(Context context, String selectTime) {
		int h = -1;
		int m = -1;
		if (!TextUtils.isEmpty(selectTime) && selectTime.contains(":")) {
			String[] vs = selectTime.split(":");
			String hs = vs[0];
			String ms = vs[1];
			if (TextUtils.isDigitsOnly(hs) && TextUtils.isDigitsOnly(ms)) {
				h = Integer.parseInt(hs);
				m = Integer.parseInt(ms);
			}
		}

		ArrayList<Reminder> reminders = new ArrayList<Reminder>();
		String reminderStr = AppPrefs.getString2(context,
				"reminders", "");
		// A missing list starts from empty; on a parse error, entries read before it are kept.
		if (reminderStr.contains("[")) {
			try {
				JSONArray ary = new JSONArray(reminderStr);
				for (int i = 0; i < ary.length(); i++) {
					JSONObject obj = ary.getJSONObject(i);
					Reminder reminder = new Reminder(obj);
					reminders.add(reminder);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Reminder reminder = new Reminder();
		reminder.repeatDays[0] = true;
		reminder.repeatDays[1] = true;
		reminder.repeatDays[2] = true;
		reminder.repeatDays[3] = true;
		reminder.repeatDays[4] = true;
		reminder.repeatDays[5] = true;
		reminder.repeatDays[6] = true;
		reminder.selected = true;
		reminder.hour = h;
		reminder.minute = m;

		JSONArray ary = new JSONArray();
		for (Reminder mReminder : reminders) {
			ary.put(mReminder.toJson());
		}

		ary.put(reminder.toJson());

		AppPrefs.putString2(context,
				"reminders", ary.toString());

		ReminderManager.getInstance().refreshAlarms(context, 1);
	}

	/**
	 * Counts stored reminders for which isInvalidIndex is false, whether selected or not; with
	 * nothing stored it returns 0, and a parse error returns the count reached so far.
	 */
	public int countReminders(Context ctx){
		int k = 0;
		String reminderStr = AppPrefs
				.getString2(ctx, "reminders", "");
		if (reminderStr.contains("[")) {
			try {
				JSONArray ary = new JSONArray(reminderStr);
				for (int i = 0; i < ary.length(); i++) {
					JSONObject obj = ary.getJSONObject(i);
					Reminder reminder = new Reminder(obj);
					if (!ThirtyDayUtils.isInvalidIndex(reminder.type)) {
						k ++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return k;
	}
}
