/*
 * Shows per-app usage for the chosen period as a list, and rolls the results up into Social,
 * Productivity and Creativity totals. process() reads the sort preference and the day period in
 * mDay, then runs MyAsyncTask to load items from DataManager. onPostExecute sums usage into
 * mTotal, which MyAdapter then uses for each row's percentage. Broadcasts on this package's
 * ".USER_ACTION" start a reload. When mDay is 0, a chain of startLoop and getWebsite calls looks
 * up each app's Play Store category one request at a time, with inProgress guarding against
 * overlapping runs.
 */
package com.allario.datausesmonitor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.allario.datausesmonitor.R;
import com.allario.datausesmonitor.actvity.DetailActivity;
import com.allario.datausesmonitor.actvity.HomeActivity;
import com.allario.datausesmonitor.actvity.SettingsActivity;
import com.allario.datausesmonitor.db.DbIgnoreExecutor;
import com.allario.datausesmonitor.model.AppItem;
import com.allario.datausesmonitor.model.CategoryData;
import com.allario.datausesmonitor.model.DataManager;
import com.allario.datausesmonitor.service.AlarmService;
import com.allario.datausesmonitor.service.AppService;
import com.allario.datausesmonitor.utils.AppUtil;
import com.allario.datausesmonitor.utils.Constant;
import com.allario.datausesmonitor.utils.PreferenceManager;
import com.allario.datausesmonitor.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AppFragment extends Fragment {
    public static final String TAG = "AppFragment";

    /**
     * Set in onAttach before super, so onCreate and every later callback can rely on it being
     * non-null while the fragment is attached.
     */
    private Activity activity;
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipe;
    private MyAdapter mAdapter;
    private Switch mSwitch;
    private TextView mSwitchText;
    private RelativeLayout main;
    private LinearLayout viewControl;
    private ImageView btnSort;
    private TextView txtSortName;
    private PackageManager mPackageManager;
    private PreferenceManager preferenceManager;
    /**
     * Sum of mUsageTime over the loaded items whose usage is positive; onBindViewHolder divides by
     * it for the percentage bars.
     */
    private long mTotal;
    private AlertDialog mDialog;


    /**
     * True from the start of a category run until startLoop writes the totals; a second load that
     * finishes during a run skips the category pass.
     */
    private boolean inProgress;

    /**
     * The value taken from R.array.duration_int, not the preference index itself; it is passed to
     * DataManager.getApps and to DetailActivity.
     */
    private int mDay;

    public AppFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered once, until onDestroy. The action is this package's name plus
        // ".USER_ACTION", matching what broadcastReceiver expects.
        activity.registerReceiver(broadcastReceiver
                , new IntentFilter(activity.getPackageName() + ".USER_ACTION"));
    }

    public static AppFragment newInstance() {
        AppFragment fragment = new AppFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.app_fragment, container, false);

        // Kept for launch-intent lookups in onPostExecute and onContextItemSelected.
        mPackageManager = activity.getPackageManager();

        main = (RelativeLayout) root.findViewById(R.id.main);
        viewControl = (LinearLayout) root.findViewById(R.id.enable);
        btnSort = (ImageView) root.findViewById(R.id.btnSort);
        txtSortName = (TextView) root.findViewById(R.id.txtSortName);
        mSwitch = (Switch) root.findViewById(R.id.enable_switch);
        mSwitchText = (TextView) root.findViewById(R.id.enable_text);

        mAdapter = new MyAdapter();

        mSwipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);

        preferenceManager = new PreferenceManager();

        mList = (RecyclerView) root.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, activity.getTheme()));
        mList.addItemDecoration(itemDecoration);
        mList.setAdapter(mAdapter);

        // initLayout and initEvents both branch on the same permission check, so the switch
        // listener exists only when the UI shows the switch.
        initLayout();
        initEvents();
        initSort();
        DataManager manager = DataManager.getInstance();
        // Without permission nothing is loaded here; the user has to enable monitoring through the
        // switch first.
        if (manager.hasPermission(activity)) {
            //update data
            process();
            activity.startService(new Intent(activity, AlarmService.class));
        }
        Utils.setMyFontNormal(main, activity);


        if (PreferenceManager.getInstance().getInt(Constant.NativePriority) == 1) {
            final LinearLayout adsContainer = (LinearLayout) root.findViewById(R.id.adsContainer);
        } else {
            Log.e(TAG, "NativePriority: " + PreferenceManager.getInstance().getInt(Constant.NativePriority));
        }
        return root;
    }

    /**
     * With usage permission, the switch row is hidden and sorting and pull-to-refresh are enabled.
     * Without it, the switch is shown unchecked and refresh is disabled, so process() cannot be
     * triggered by swiping.
     */
    private void initLayout() {
        DataManager manager = DataManager.getInstance();

        if (manager.hasPermission(activity)) {
            mSwitchText.setText(R.string.enable_apps_monitoring);
            mSwitch.setVisibility(View.GONE);
            viewControl.setVisibility(View.GONE);
            btnSort.setVisibility(View.VISIBLE);
            txtSortName.setVisibility(View.VISIBLE);
            mSwipe.setEnabled(true);
        } else {
            mSwitchText.setText(R.string.enable_apps_monitor);
            viewControl.setVisibility(View.VISIBLE);
            mSwitch.setVisibility(View.VISIBLE);
            btnSort.setVisibility(View.GONE);
            txtSortName.setVisibility(View.GONE);
            mSwitch.setChecked(false);
            mSwipe.setEnabled(false);
        }
    }

    /**
     * The sort button gets a listener only when permission exists, which matches initLayout
     * showing the button only in that case.
     */
    private void initSort() {
        DataManager manager = DataManager.getInstance();

        if (manager.hasPermission(activity)) {
            btnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.displayOrderAppDialog(activity);
                }
            });
        }
    }

    private void initEvents() {
        DataManager manager = DataManager.getInstance();

        if (!manager.hasPermission(activity)) {
            // Only turning the switch on does anything: it starts AppService with the
            // "service_action_check" action. Turning it off is ignored.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Intent serviceIntent = new Intent(activity, AppService.class);
                        serviceIntent.putExtra("service_action", "service_action_check");
                        activity.startService(serviceIntent);
                    }

                }
            });
        }


        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                process();
            }
        });
    }

    /**
     * Handles the two boolean extras separately, so one Intent can ask for both a period change
     * and a re-sort, and process() may then run twice.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean refresh = intent.getBooleanExtra("BRODCAST_FILTER", false);
            if (refresh) {
                // "Day" holds an index into R.array.duration_int. Only the mapped array value is
                // stored in mDay.
                int day = preferenceManager.getInt("Day");
                if (mDay != day) {
                    int[] array = getResources().getIntArray(R.array.duration_int);
                    mDay = array[day];
                    process();
                }
            }
            // A re-sort reads "sort_list" again inside process(), so no extra data is needed in
            // the Intent.
            boolean sort = intent.getBooleanExtra("BRODCAST_SORT", false);
            if (sort) {
                process();
            }
        }
    };

    /**
     * Does nothing without permission. Otherwise it hides the list with INVISIBLE, which keeps its
     * layout space until onPostExecute shows it again.
     */
    private void process() {
        DataManager manager = DataManager.getInstance();

        if (manager.hasPermission(activity)) {
            mList.setVisibility(View.INVISIBLE);
            int sort = PreferenceManager.getInstance().getInt("sort_list");

            txtSortName.setText(getSortName(sort));
            // The argument order matters: doInBackground reads values[0] as the sort index and
            // values[1] as the day period.
            new MyAsyncTask().execute(sort, mDay);
        }
    }

    /**
     * The sort preference is used directly as an index into R.array.sort, so it must stay within
     * that array's length.
     */
    private String getSortName(int sort) {
        String[] sortItems = getResources().getStringArray(R.array.sort);
        return sortItems[sort];
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu stores each row's adapter position as the item order, so getOrder()
        // leads back to the app that was long-pressed.
        AppItem appItem = mAdapter.getItemInfoByPosition(item.getOrder());

        switch (item.getItemId()) {
            case R.id.open:
                // Apps without a launcher entry return null, and then nothing is started.
                Intent launchIntent = mPackageManager.getLaunchIntentForPackage(appItem.mPackageName);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                return true;
            case R.id.more:
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + appItem.mPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            // Stores the app through DbIgnoreExecutor and reloads immediately, so the list is
            // rebuilt after the insert.
            case R.id.ignore:
                DbIgnoreExecutor.getInstance().insertItem(appItem);
                process();

                Toast.makeText(activity, R.string.ignore_success, Toast.LENGTH_SHORT).show();
                return true;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.settings) {
            startActivityForResult(new Intent(activity, SettingsActivity.class), 1);
            return true;
        } else if (id == R.id.sort) {
            Constant.displayOrderAppDialog(activity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * Keeps the Activity reference before calling super, because onCreate needs it to register the
     * receiver.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Inner class, so it reads and writes the fragment's fields (mSwipe, mList, mTotal, mAdapter)
     * on the main thread in pre- and post-execute.
     */
    @SuppressLint("StaticFieldLeak")
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipe.setRefreshing(true);
        }

        @Override
        protected List<AppItem> doInBackground(Integer... values) {
            // Runs off the main thread. Only DataManager is touched here, not views.
            return DataManager.getInstance().getApps(activity, values[0], values[1]);
        }

        @Override
        protected void onPostExecute(List<AppItem> list) {
            mList.setVisibility(View.VISIBLE);
            // Reset before summing so repeated loads do not add up. For example, two apps with
            // 30000 ms and 90000 ms give mTotal = 120000.
            mTotal = 0;

            for (AppItem item : list) {
                // mCanOpen is computed only for items with positive usage, and the context menu
                // reads it for the app-info entry.
                if (item.mUsageTime > 0) {
                    mTotal += item.mUsageTime;
                    item.mCanOpen = (mPackageManager.getLaunchIntentForPackage(item.mPackageName) != null);
                }
            }

            mSwipe.setRefreshing(false);
            mAdapter.updateData(list);
            //Calling category
            if(list != null && mDay==0){
                if (!inProgress) {
                    inProgress = true;
                    // A copy is taken, so the loop walks a list separate from the one the adapter
                    // now holds.
                    Constant.appData = new ArrayList<>(list);
                    sortCategory();
                } else {
                    Log.e(TAG, "inProgress: true" );
                }
            }
        }
    }

    /**
     * Rows are shown in the order DataManager returns them. updateData swaps in the new list
     * reference and redraws every row.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<AppItem> mData;

        MyAdapter() {
            mData = new ArrayList<>();
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Fetched through getItemInfoByPosition, which returns null for a position past the
            // end of the list.
            AppItem item = getItemInfoByPosition(position);
            holder.mName.setText(item.mName);
            holder.mUsage.setText(AppUtil.formatMilliSeconds(item.mUsageTime));

            // Builds one line from the last event time, the count with the localized "times" word,
            // and mobile bytes in readable units, joined by middle dots.
            String info = String.format(
                    Locale.getDefault(),
                    "%s \u00b7 %d %s \u00b7 %s",
                    new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(item.mEventTime)),
                    item.mCount,
                    getResources().getString(R.string.times_only),
                    AppUtil.humanReadableByteCount(item.mMobile)
            );

            holder.mTime.setText(info);
            // Long integer division truncates. For example, 30000 * 100 / 120000 = 25, so the bar
            // is set to 25 and the text reads "25%". The guard avoids dividing by zero when no app
            // had usage.
            if (mTotal > 0) {
                holder.appusesProgress.setProgress((int) (item.mUsageTime * 100 / mTotal));
                holder.txtPersantage.setText((item.mUsageTime * 100 / mTotal) + "%");
            } else {
                holder.appusesProgress.setProgress(0);
                holder.txtPersantage.setText("0%");
            }

            Glide.with(activity)
                    .load(AppUtil.getPackageIcon(activity, item.mPackageName))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.mIcon);

            holder.setOnClickListener(item);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        void updateData(List<AppItem> newData) {
            mData = newData;
            notifyDataSetChanged();
        }

        /**
         * Returns null instead of throwing when the position is out of range.
         */
        AppItem getItemInfoByPosition(int position) {
            return (mData.size() > position) ? mData.get(position) : null;
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            private ImageView mIcon;
            private TextView mName;
            private TextView mUsage;
            private TextView mTime;
            private TextView txtPersantage;
            private RelativeLayout mainview;
            private ProgressBar appusesProgress;

            MyViewHolder(View itemView) {
                super(itemView);

                mainview = (RelativeLayout) itemView.findViewById(R.id.mainview);
                mName = (TextView) itemView.findViewById(R.id.app_name);
                mUsage = (TextView) itemView.findViewById(R.id.app_usage);
                mTime = (TextView) itemView.findViewById(R.id.app_time);
                txtPersantage = (TextView) itemView.findViewById(R.id.txtPersantage);
                mIcon = (ImageView) itemView.findViewById(R.id.app_image);
                appusesProgress = (ProgressBar) itemView.findViewById(R.id.appusesProgress);

                itemView.setOnCreateContextMenuListener(this);
                Utils.setMyFontNormal(mainview,activity);
            }

            @SuppressLint("RestrictedApi")
            void setOnClickListener(final AppItem item) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens details only when HomeActivity.adsClass is set. The package and
                        // period go through static Constant fields, and the Intent carries no
                        // extras.
                        if(HomeActivity.adsClass!=null){
                            Constant.selectedPakage = item.mPackageName;
                            Constant.selectedDay = mDay;
                            startActivity(new Intent(getActivity(), DetailActivity.class));
                        }
                    }
                });
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                // This position is also used as the menu item order, which onContextItemSelected
                // turns back into the row's app.
                int position = getAdapterPosition();
                AppItem item = getItemInfoByPosition(position);

                menu.setHeaderTitle(item.mName);

                menu.add(
                        Menu.NONE,
                        R.id.open,
                        position,
                        getResources().getString(R.string.open)
                );

                // The app-info entry is offered only when the app had a launch intent at load
                // time.
                if (item.mCanOpen) {
                    menu.add(
                            Menu.NONE,
                            R.id.more,
                            position,
                            getResources().getString(R.string.app_info)
                    );
                }

                menu.add(
                        Menu.NONE,
                        R.id.ignore,
                        position,
                        getResources().getString(R.string.ignore)
                );
            }
        }
    }

    /**
     * Pairs with the registration in onCreate, so each registration has one unregistration.
     */
    @Override
    public void onDestroy() {
        activity.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    /**
     * Resets the switch if the user came back without granting permission, so turning it on fires
     * the listener again.
     */
    @Override
    public void onResume() {
        super.onResume();
        DataManager manager = DataManager.getInstance();
        if (!manager.hasPermission(activity)) {
            mSwitch.setChecked(false);
        }
    }

    /**
     * Clears the shared category list, then starts at index 0 by passing -1, because startLoop
     * adds one first.
     */
    public void sortCategory() {
        Constant.categoryData = new ArrayList<CategoryData>();
        startLoop(-1);
    }
    /**
     * Each call handles the next index. getWebsite calls startLoop again from its own thread when
     * done, so requests run one after another. Past the last app, the category times are summed
     * and stored instead.
     */
    public void startLoop(int i) {
        int index = i + 1;
        if (Constant.appData != null) {
            if (index < Constant.appData.size())
                getWebsite(Constant.appData.get(index).mPackageName, Constant.appData.get(index).mUsageTime, index);
            else {
                Log.e(TAG, "startLoop Calculation: " );

                // Only the exact strings " Social" and " Productivity" match. Any other category,
                // including ones with different spelling, is counted as Creativity.
                long Creativity = 0, Social = 0, Productivity = 0;
                for (int j = 0; j < Constant.categoryData.size(); j++) {

                    if (Constant.categoryData.get(j).getAppCategory().equals(" Social"))
                        Social += Constant.categoryData.get(j).getUsageTime();
                    else if (Constant.categoryData.get(j).getAppCategory().equals(" Productivity"))
                        Productivity += Constant.categoryData.get(j).getUsageTime();
                    else Creativity += Constant.categoryData.get(j).getUsageTime();
                }
                // The strings stay empty if formatting throws, for example when getString fails
                // after the fragment detaches, and the empty values are still stored.
                String Social_T = "", Productivity_T = "", Creativity_T = "";
                try {
                    Social_T = String.format(getString(R.string.total), AppUtil.formatMilliSeconds(Social));
                    Productivity_T = String.format(getString(R.string.total), AppUtil.formatMilliSeconds(Productivity));
                    Creativity_T = String.format(getResources().getString(R.string.total), AppUtil.formatMilliSeconds(Creativity));
                } catch (Exception e) {
                    Log.e(TAG, "startLoop: " );
                }
                preferenceManager.putString("Social", Social_T);
                preferenceManager.putString("Productivity", Productivity_T);
                preferenceManager.putString("Creativity", Creativity_T);
                 // Cleared only on this final path, so a later load can start a new category run.
                 inProgress = false;
            }
        }
    }
    /**
     * Fetches the app's Google Play details page with jsoup on a new thread. It records the
     * developer and category with the given usage time, then continues the loop at index i.
     */
    public void getWebsite(final String id, final long mUsageTime, final int i) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder response = new StringBuilder();
                try {
                    Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + id).get();
                    // Narrows the page through chained CSS class selectors down to span elements.
                    // The loop below reads them in pairs: developer first, then category.
                    Elements spans = new Elements(doc.select("div[class=oQ6oV]"))
                            .select("div[class=oQ6oV]")
                            .select("div[class=T9A3Nb]")
                            .select("span[class=T32cc UAO9ie]");
                    CategoryData  categoryData = new CategoryData();

                    // j alternates 0, 1, 0, so a third span would replace the developer name. The
                    // builder accumulates text, and only the part after the last ':' is kept. For
                    // example, "Text : FooText : Social" yields " Social" with a leading space,
                    // which is why startLoop compares against " Social".
                    int j = 0;
                    for (Element link : spans) {
                        if (j == 0) {
                            j++;
                            response.append("Text : ").append(link.text());
                            String s = response.toString();
                            categoryData.setDevloperName(s.substring(s.lastIndexOf(":") + 1));
                        } else if (j == 1) {
                            response.append("Text : ").append(link.text());
                            String s = response.toString();
                            categoryData.setAppCategory(s.substring(s.lastIndexOf(":") + 1));
                            j = 0;
                        }
                        categoryData.setUsageTime(mUsageTime);
                    }
                    // Added even when no spans matched, in which case none of the setters ran for
                    // this entry.
                    Constant.categoryData.add(categoryData);
                    startLoop(i);
                    Log.e(TAG, "startLoop find category: " +i);


                } catch (IOException e) {
                    // On a network or parse error, this app gets no entry, and the loop still
                    // moves on so the run can finish.
                    response.append("Error : ").append(e.getMessage()).append("\n");
                    startLoop(i);

                }

            }
        });
        thread.start();
    }
}
