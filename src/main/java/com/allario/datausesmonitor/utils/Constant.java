/*
 * Holds app-wide key strings and static shared lists, plus helpers for broadcasts, dialogs, date
 * strings, store and share intents, and a per-package traffic query. The four broadcast helpers
 * send an intent whose action is the package name plus ".USER_ACTION", carrying one boolean extra
 * that says what changed. The sort-order and data-limit dialogs save the user's choice through
 * PreferenceManager and then call those helpers so listeners can refresh. getDateBaseData stores
 * an activity and a package name on an instance, then starts an AsyncTask that reads those fields
 * to total that package's Wi-Fi and mobile bytes.
 */
package com.allario.datausesmonitor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.model.AppDetails;
import com.allario.datausesmonitor.model.AppItem;
import com.allario.datausesmonitor.model.CategoryData;
import com.allario.datausesmonitor.model.NetWokData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public final class Constant {
    public static final String LOG_DIR = "com.kj.data.usagemonitor.speedtest";
    /**
     * Mutable statics, so every piece of code in the process shares one value; the package starts
     * as null and the day as 0.
     */
    public static String selectedPakage = null ;
    public static int selectedDay  = 0 ;
    public static final String oneTime = "oneTime";

    public static final String TODAY = "TODAY";
    public static final String THIS_WEEK = "THIS_WEEK";
    public static final String THIS_MONTH = "THIS_MONTH";
    public static final String Day = "Day";
    public static final String NEXT3DAY = "NEXT3DAY";

    /**
     * Extra keys for the broadcasts below; each helper sets exactly one of them to true, so a
     * receiver can tell which setting changed by checking which extra is present.
     */
    public static final String BRODCAST_FILTER = "BRODCAST_FILTER";
    public static final String BRODCAST_SORT = "BRODCAST_SORT";
    public static final String BRODCAST_DATA_LIMIT = "BRODCAST_DATA_LIMIT";
    public static final String BRODCAST_PERSANTAGE = "BRODCAST_PERSANTAGE";

    public static final String NOTIFICATION_TODAY = "NOTIFICATION_TODAY";
    public static final String NOTIFICATION_THIS_WEEK = "NOTIFICATION_THIS_WEEK";
    public static final String NOTIFICATION_THIS_MONTH = "NOTIFICATION_THIS_MONTH";
    public static final String NOTIFICATION_3DAY = "NOTIFICATION_3DAY";
    public static final String NOTIFICATION_TRAFIC_REPORT = "NOTIFICATION_TRAFIC_REPORT";
    public static final String TRAFIC_REPORT = "TRAFIC_REPORT";

    public static final String mobileData = "mobileData";
    public static final String wifiData = "wifiData";
    public static final String mobileReciveData = "mobileReciveData";
    public static final String mobileSentData = "mobileSentData";
    public static final String wifiReciveData = "wifiReciveData";
    public static final String wifiSentData = "wifiSentData";
    public static final String prefWifiData = "prefWifiData";

    public static final String MonthlyLimit = "MonthlyLimit";
    public static final String WeeklyLimit = "WeeklyLimit";
    public static final String DailyLimit = "DailyLimit";
    public static final String ShowMonthlyLimit = "ShowMonthlyLimit";
    public static final String ShowWeeklyLimit = "ShowWeeklyLimit";
    public static final String ShowDailyLimit = "ShowDailyLimit";
    public static final String DisplayOrder = "DisplayOrder";
    public static final String DisplayDataTrafi = "DisplayDataTrafi";

    public static final String ExcludeWifiData = "ExcludeWifiData";


    /**
     * Sends an implicit broadcast on the action "<package>.USER_ACTION" with BRODCAST_FILTER set
     * to true; the other three helpers use the same action and differ only in the extra they set.
     */
    public static void filterBrodcast(Activity activity ){
        Intent broadcastIntent = new Intent(activity.getPackageName() + ".USER_ACTION");
        broadcastIntent.putExtra(Constant.BRODCAST_FILTER, true);
        activity.sendBroadcast(broadcastIntent) ;

    }


    /**
     * Sent by displayOrderAppDialog after the new "sort_list" value is stored, so a receiver
     * reading the preference sees the updated order.
     */
    public static void sortBrodcast(Activity activity ){
        Intent broadcastIntent = new Intent(activity.getPackageName() + ".USER_ACTION");
        broadcastIntent.putExtra(Constant.BRODCAST_SORT, true);
        activity.sendBroadcast(broadcastIntent) ;

    }

    /**
     * Sent by limitDialog each time OK is pressed, whether or not a new size was stored.
     */
    public static void dataLimitBrodcast(Activity activity ){
        Intent broadcastIntent = new Intent(activity.getPackageName() + ".USER_ACTION");
        broadcastIntent.putExtra(Constant.BRODCAST_DATA_LIMIT, true);
        activity.sendBroadcast(broadcastIntent) ;

    }

    /**
     * Sent by limitDialog only when a daily limit (type 1) is saved, before the data-limit
     * broadcast.
     */
    public static void persantagetBrodcast(Activity activity ){
        Intent broadcastIntent = new Intent(activity.getPackageName() + ".USER_ACTION");
        broadcastIntent.putExtra(Constant.BRODCAST_PERSANTAGE, true);
        activity.sendBroadcast(broadcastIntent) ;

    }


    /**
     * Read by MyDataAsyncTask on its background thread; getDateBaseData sets both fields before it
     * starts the task.
     */
    public Activity activity ;
    public String  pakageName ;


    /**
     * Both fields must be assigned before execute(), because doInBackground reads them from this
     * outer instance; each call starts a new task and overwrites the fields.
     */
    public void getDateBaseData(Activity activity , String pakageName) {
       this.activity  = activity ;
       this.pakageName = pakageName ;
       MyDataAsyncTask myDataAsyncTask = new MyDataAsyncTask();
       myDataAsyncTask.execute();

    }

    private static final String TAG = "Constant";
    public static final boolean CRASH_TO_FILE = false;
    public static final long USAGE_TIME_MIX = 5000;
    /**
     * Static lists, so one instance of each is shared by the whole process and kept until
     * something clears it.
     */
    public static ArrayList<CategoryData> categoryData = new ArrayList<CategoryData>();
    public static ArrayList<AppItem> appData = new ArrayList<AppItem>();
    public static ArrayList<NetWokData> networkData = new ArrayList<NetWokData>();
    public static ArrayList<AppDetails> appDetailses = new ArrayList<>();


    public static String Priority = "CheckPriority";
    public static String NativePriority = "CheckNativePriority";

    public static String adsType = "adsType";
    public static String facebook = "facebook";
    public static String google = "google";
    public static String isRated = "isRated";
    public static String isRateCount = "isRateCount";
    public static final String adsManageUrl = "http://ads.example/GameWebServices/ManageAds/Services/ManageAds.php?appid=";
    public static String[] mainmenu = new String[]{"Total", "App"};
    public static final String Productivity = "Productivity";
    public static final String Creativity = "Creativity";
    public static final String Social = "Social";
    private static String shareText = "To avoid reaching the data usage limit.  Download Data Usage Monitor.";
    private static String moreapp_link = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    public static String privacypolicy = "http://www.google.com";
    public static String termsofuse = "http://www.google.com";


    /**
     * Sort Data By Date
     */
    public static ArrayList<NetWokData> sortByDate(ArrayList<NetWokData> netWokDatas) {
        // Sorts the given list in place and returns that same list, not a copy.
        Collections.sort(netWokDatas, new Comparator<NetWokData>() {
            @Override
            public int compare(NetWokData lhs, NetWokData rhs) {

                // The arguments are swapped (rhs before lhs), so the order is descending: for
                // dates 5 and 3, compare(3-item, 5-item) is positive and the 5-item comes first.
                return rhs.getDate().compareTo(lhs.getDate());

            }
        });

        return netWokDatas;
    }

    /**
     * Display app sort order dialog
     */

    public static void displayOrderAppDialog(final Activity activity) {
        // Not cancelable, so Back and outside taps do nothing; only the OK and Cancel buttons
        // close the dialog.
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.displayorder_apdialog);
        dialog.setCancelable(false);

        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        LinearLayout lay_main = (LinearLayout) dialog.findViewById(R.id.main);
        Utils.setMyFontNormal(lay_main, activity);
        RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.radioButton1);
        RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.radioButton2);
        RadioButton radioButton3 = (RadioButton) dialog.findViewById(R.id.radioButton3);



        final Button ok = (Button) dialog.findViewById(R.id.btnOk);
        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        Utils.setMyFontNormal(lay_main, activity);


        // Stored values 0, 1 and 2 select the first, second and third buttons; any other value,
        // such as an unset default, leaves none pre-checked.
        int check = PreferenceManager.getInstance().getInt("sort_list") ;
        if(check==0){
            radioButton1.setChecked(true);
        }else if(check==1){
            radioButton2.setChecked(true);
        }else if(check==2){
            radioButton3.setChecked(true);

        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the index of the checked button back under "sort_list"; if no button is
                // checked, nothing is stored.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radioButton1:
                        PreferenceManager.getInstance().putInt("sort_list", 0);
                        break;


                    case R.id.radioButton2:
                        PreferenceManager.getInstance().putInt("sort_list", 1);
                        break;

                    case R.id.radioButton3:
                        PreferenceManager.getInstance().putInt("sort_list", 2);
                        break;



                }
                // The sort broadcast is sent even when nothing was stored; Cancel closes the
                // dialog without sending it.
                sortBrodcast(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Display data limit dialog (type 1 = daily, 2 = weekly, 3 = monthly)
     */

    public static void limitDialog(final Activity activity, final int type) {
        // The type selects one set of preference keys: 1 uses the DAILY keys, 2 WEEKLY and 3
        // MONTHLY; any other type leaves the fields at their layout defaults and saves nothing.
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.limit_dialog);
        dialog.setCancelable(false);

        final EditText et_dataNumber = (EditText) dialog.findViewById(R.id.etDataNumber);
        LinearLayout lay_memoryType = (LinearLayout) dialog.findViewById(R.id.layMemoryType);
        final TextView txt_memorySize = (TextView) dialog.findViewById(R.id.txtMemorySize);

        final Button ok = (Button) dialog.findViewById(R.id.btnOk);
        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        LinearLayout lay_main= (LinearLayout) dialog.findViewById(R.id.main);
        Utils.setMyFontNormal(lay_main , activity);

        // A unit value of 1 shows "MB" and 2 shows "GB"; any other stored value leaves the label
        // as the layout set it.
        if (type == 1) {
            if(PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE")==1){
                txt_memorySize.setText("MB");
            } else if(PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE")==2){
                txt_memorySize.setText("GB");
            }
        } else if (type == 2) {
            if(PreferenceManager.getInstance().getInt("PREF_MEMORY_WEEKLY_TYPE")==1){
                txt_memorySize.setText("MB");
            } else if(PreferenceManager.getInstance().getInt("PREF_MEMORY_WEEKLY_TYPE")==2){
                txt_memorySize.setText("GB");
            }
        } else if (type == 3) {
            if(PreferenceManager.getInstance().getInt("PREF_MEMORY_MONTHLY_TYPE")==1){
                txt_memorySize.setText("MB");
            } else if(PreferenceManager.getInstance().getInt("PREF_MEMORY_MONTHLY_TYPE")==2){
                txt_memorySize.setText("GB");
            }
        }

        // Prefills the stored size as decimal text, for example a stored 500 shows as "500".
        if (type == 1) {
            et_dataNumber.setText(""+PreferenceManager.getInstance().getLong("PREF_MEMORY_DAILY_SIZE"));
        } else if (type == 2) {
            et_dataNumber.setText(""+PreferenceManager.getInstance().getLong("PREF_MEMORY_WEEKLY_SIZE"));
        } else if (type == 3){
            et_dataNumber.setText(""+PreferenceManager.getInstance().getLong("PREF_MEMORY_MONTHLY_SIZE"));
        }

        // Each tap switches the unit between 1 (MB) and 2 (GB) and saves it at once, so the change
        // is kept even if the user then presses Cancel; if the stored unit is neither 1 nor 2, a
        // tap changes nothing.
        lay_memoryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(type == 1) {
                    if(PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE")==1){
                        PreferenceManager.getInstance().putInt("PREF_MEMORY_DAILY_TYPE", 2);
                        txt_memorySize.setText("GB");
                    } else if(PreferenceManager.getInstance().getInt("PREF_MEMORY_DAILY_TYPE")==2){
                        PreferenceManager.getInstance().putInt("PREF_MEMORY_DAILY_TYPE", 1);
                        txt_memorySize.setText("MB");
                    }
                } else if(type == 2) {
                    if(PreferenceManager.getInstance().getInt("PREF_MEMORY_WEEKLY_TYPE")==1){
                        PreferenceManager.getInstance().putInt("PREF_MEMORY_WEEKLY_TYPE", 2);
                        txt_memorySize.setText("GB");
                    } else if(PreferenceManager.getInstance().getInt("PREF_MEMORY_WEEKLY_TYPE")==2){
                        PreferenceManager.getInstance().putInt("PREF_MEMORY_WEEKLY_TYPE", 1);
                        txt_memorySize.setText("MB");
                    }
                } else if(type == 3) {
                    if(PreferenceManager.getInstance().getInt("PREF_MEMORY_MONTHLY_TYPE")==1){
                        PreferenceManager.getInstance().putInt("PREF_MEMORY_MONTHLY_TYPE", 2);
                        txt_memorySize.setText("GB");
                    } else if(PreferenceManager.getInstance().getInt("PREF_MEMORY_MONTHLY_TYPE")==2){
                        PreferenceManager.getInstance().putInt("PREF_MEMORY_MONTHLY_TYPE", 1);
                        txt_memorySize.setText("MB");
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }


        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input stores no size, but the dialog still sends the
                // data-limit broadcast and closes.
                if(et_dataNumber.getText().toString().trim().length() > 0 ){
                    // The number is stored as entered; the unit is kept separately under the
                    // matching TYPE key.
                    long dLong = Long.parseLong(et_dataNumber.getText().toString());
                    if (type == 1) {
                        PreferenceManager.getInstance().putLong("PREF_MEMORY_DAILY_SIZE", dLong);
                        // Only the daily limit triggers the percentage broadcast; weekly and
                        // monthly saves rely on the data-limit broadcast sent below.
                        Constant.persantagetBrodcast(activity);
                    } else if (type == 2) {
                        PreferenceManager.getInstance().putLong("PREF_MEMORY_WEEKLY_SIZE", dLong);
                    } else if (type == 3){
                        PreferenceManager.getInstance().putLong("PREF_MEMORY_MONTHLY_SIZE", dLong);
                    }
                }
                Constant.dataLimitBrodcast(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //For Getting Todays Date
    public static String getCurrentDate(String dateformate) {

        // Formats the current time with the given SimpleDateFormat pattern in the default locale
        // and time zone.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(dateformate);
        String dateStr = df.format(new Date(c.getTimeInMillis()));
        // Logged at error level on every call, though nothing has failed.
        Log.e(TAG, "Date Today : " + dateStr);
        return dateStr;
    }

    //For 3rd Day Date
    public static String getCalculated3DayDate(String dateformate, int day) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(dateformate);
        // Shifts the current time by the given number of days (negative values go back) before
        // formatting; for example, 3 gives the date three days from now.
        c.add(Calendar.DAY_OF_YEAR, day);
        String dateStr = df.format(new Date(c.getTimeInMillis()));
        Log.e(TAG, "Date 3 Today : " + dateStr);
        return dateStr;
    }

    //For Week Date
    public static String getCalculatedNextWeekDate(String dateformate, int day) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(dateformate);
        // Calendar.add on DAY_OF_WEEK moves the date by whole days, so day 7 gives the date one
        // week ahead, the same as adding 7 to DAY_OF_YEAR.
        c.add(Calendar.DAY_OF_WEEK, day);
        String dateStr = df.format(new Date(c.getTimeInMillis()));
        Log.e(TAG, "Date Week Today : " + dateStr);
        return dateStr;
    }

    //For Month Date
    public static String getCalculatedNextMonthDate(String dateformate, int day) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(dateformate);
        // Adding to DAY_OF_MONTH also moves by days and rolls into the next month when needed, so
        // day 30 gives the date 30 days ahead.
        c.add(Calendar.DAY_OF_MONTH, day);
        String dateStr = df.format(new Date(c.getTimeInMillis()));
        Log.e(TAG, "Date Month Today : " + dateStr);
        return dateStr;
    }


    /**
     * rate application
     *
     * @param activity
     */
    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        // Starts the store page only if at least one activity can handle the market URI; otherwise
        // the call returns without any feedback.
        if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
            activity.startActivity(intent);
        }
    }


    /**
     * open link
     *
     * @param activity
     */
    public static void moreApp(final Activity activity) {
        // If no app can open the link, the exception is printed and the call returns without any
        // feedback.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreapp_link)));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }


    /**
     * Share Option
     *
     * @param activity
     */

    public static void shareApp(final Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The share text is followed by a store link built from this app's package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }


    /**
     * An inner (non-static) class, so it reads the outer instance's activity and pakageName; the
     * result array holds Wi-Fi bytes at index 0 and mobile bytes at index 1.
     */
    class MyDataAsyncTask extends AsyncTask<String, Void, Long[]> {

        @Override
        protected Long[] doInBackground(String... strings) {

            long wifiData = 0;
            long mobileData = 0;

            // NetworkStatsManager requires API 23 (M); on older versions, and when the service is
            // null, both totals stay 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) activity.getSystemService(Context.NETWORK_STATS_SERVICE);
                // Only buckets whose UID equals this package's UID are counted.
                int uidApplication = AppUtil.getAppUid(activity.getPackageManager(), pakageName);
                // times[0] is the start and times[1] the end of the query window for
                // SortEnum.YESTERDAY.
                long times[] = AppUtil.getTimeRange(SortEnum.YESTERDAY);
                if (networkStatsManager != null) {

                    try {
                        //Get Wifi Data
                        NetworkStats networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, "", times[0], times[1]);
                        if (networkStats != null) {
                            while (networkStats.hasNextBucket()) {
                                // A new Bucket is filled on each pass; getNextBucket overwrites
                                // its contents with the next entry.
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                networkStats.getNextBucket(bucket);
                                if (bucket.getUid() == uidApplication) {
                                    wifiData += bucket.getTxBytes() + bucket.getRxBytes();
                                }
                            }
                            networkStats.close();
                        }

                        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        // getSubscriberId needs READ_PHONE_STATE, so without it the method returns
                        // the Wi-Fi total with mobile left at 0.
                        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return  new Long[]{wifiData , mobileData};
                        }
                        // Mobile stats are scoped to the current subscriber ID and summed the same
                        // way as Wi-Fi.
                        NetworkStats networkcellular = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, telephonyManager.getSubscriberId(), times[0], times[1]);
                        if (networkcellular != null) {
                            while (networkcellular.hasNextBucket()) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                networkcellular.getNextBucket(bucket);
                                if (bucket.getUid() == uidApplication) {
                                    mobileData += bucket.getTxBytes() + bucket.getRxBytes();
                                }
                            }
                            networkcellular.close();
                        }
                    } catch (RemoteException e) {
                        // On a RemoteException, whatever was summed before the failure is still
                        // returned below.
                        e.printStackTrace();
                    }
                }
            }

            // Order is {wifi, mobile}; both are 0 when no stats could be read.
            return new Long[]{ wifiData , mobileData} ;
        }

        @Override
        protected void onPostExecute(Long[] aLong) {

            // Unpacks the totals by position: index 0 is Wi-Fi and index 1 is mobile.
            long wifiData = aLong[0] ;
            long mobileData = aLong[1];


        }
    }



}
