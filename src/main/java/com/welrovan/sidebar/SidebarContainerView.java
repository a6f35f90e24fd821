/*
 * Builds the sidebar's content: a grid of five fixed tool shortcuts followed by favourite-app,
 * memory-clean, storage, battery and news cards. Each card is added only when its MMKV flag
 * allows, and every flag defaults to true. The constructor inflates the layout into rootView
 * without attaching it, so callers take it from getSidebarView. It also registers a broadcast
 * receiver that the owner must later remove through unregisterReceiver. refreshSidebarItems
 * reloads favourite components from a ";;"-joined string, folds in any old per-slot tool labels,
 * and re-adds the card holders in fixed order. Each holder is created on first use and reused on
 * every later refresh.
 */
package com.welrovan.sidebar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.battery.battery.BatteryActivity;
import com.gn8.launcher.BubbleTextView;
import com.welrovan.sidebar.adapter.ToolsAdapter;
import com.welrovan.sidebar.holder.FavoritesHolder;
import com.welrovan.sidebar.holder.MemoryCleanHolder;
import com.welrovan.sidebar.holder.NewsHolder;
import com.welrovan.sidebar.holder.ToolGridHolder;
import com.welrovan.sidebar.utils.SystemUiUtils;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import common.theme.utils.ThemePermissionUtil;

import java.util.ArrayList;
import java.util.List;

import launcher.launcher.note.R;

public class SidebarContainerView extends LinearLayout {
    private final List<BubbleTextView> bubbleTextViews = new ArrayList<>();

    /**
     * Field initialisers run after the LinearLayout constructor, so getResources already works
     * here. Icons and labels are parallel arrays and must keep the same length and order, since
     * the constructor indexes both by the label count.
     */
    private final Drawable[] toolIcons ={
            getResources().getDrawable(R.drawable.sidebar_tools_music),
            getResources().getDrawable(R.drawable.sidebar_tools_camera),
            getResources().getDrawable(R.drawable.sidebar_tools_calculator),
            getResources().getDrawable(R.drawable.sidebar_tools_ring),
            getResources().getDrawable(R.drawable.sidebar_tools_eye_protection),
    };

    private final int[] toolLabels = {
            R.string.tool_music,
            R.string.tool_camera,
            R.string.tool_calc,
            R.string.tool_alarm,
            R.string.tool_eye_protect,
    };
    private View rootView;
    private View bottomView;
    public LinearLayout listLayout;
    private BroadcastReceiver receiver;
    public ToolGridHolder toolGridHolder;
    public FavoritesHolder favoritesHolder;
    public MemoryCleanHolder memoryCleanHolder;
    public NewsHolder newsHolder;
    public StorageHolder storageHolder;
    public BatteryHolder batteryHolder;
    ToolsAdapter toolsAdapter;
    public static boolean sidebarEnabled = true;

    /**
     * The same "sidebar_pref" store as the other lookups, read here for the card visibility flags.
     */
    private SharedPreferences prefs;

    public SidebarContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is false, so this view does not hold the layout; rootView is handed out
        // through getSidebarView.
        rootView = LayoutInflater.from(context).inflate(R.layout.sidebar_activity, this, false);
        listLayout = rootView.findViewById(R.id.sider_list);
        bottomView=rootView.findViewById(R.id.bottom_view);

        // A device with neither a hardware menu key nor a back key is treated as having an
        // on-screen navigation bar.
        boolean hasPermanentMenuKey = ViewConfiguration.get(rootView.getContext()).hasPermanentMenuKey();
        boolean hasBackKey = false;
        try {
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        } catch (Exception e) {
            // treated as a device without a back key
        }
        // The spacer takes the platform navigation bar height but is then set GONE, so it takes no
        // space until it is made visible.
        if(!hasPermanentMenuKey && !hasBackKey){
            ViewGroup.LayoutParams bottomLp=bottomView.getLayoutParams();
            Resources resources = rootView.getContext().getResources();
            int navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight=resources.getDimensionPixelSize(navigationBarHeightId);
            bottomLp.height=navigationBarHeight;
            bottomView.setLayoutParams(bottomLp);
        }
        bottomView.setVisibility(View.GONE);

        prefs = MMKV.mmkvWithID("sidebar_pref",Context.MODE_PRIVATE);

        // Receives the eye-protection state broadcast, a sidebar refresh request and the
        // system-dialog close event.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_tools_view_eye_protection");
        filter.addAction("action_update_sidebar");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver=new SidebarBroadcastReceiver(this);
        // Registered on the given context. The owner must call unregisterReceiver with that same
        // context, or the receiver stays registered.
        context.registerReceiver(receiver, filter);
        //添加快捷工具
        for(int i=0;i<toolLabels.length;i++){
            // One text view per shortcut, with the icon drawn above its label.
            BubbleTextView toolText=new BubbleTextView(context);
            toolText.setText(toolLabels[i]);
            toolText.setCompoundDrawablesWithIntrinsicBounds(null, toolIcons[i],null,null);
            toolText.hostContext =context;
            bubbleTextViews.add(toolText);
        }
        toolsAdapter=new ToolsAdapter(context,bubbleTextViews);
        // The favorites field, though declared further down, is initialised before this
        // constructor body runs, so refreshSidebarItems can use it here.
        refreshSidebarItems();
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, SystemUiUtils.getStatusBarHeight(context),0,0);
    }
    final void refreshSidebarItems(){
        Context context = getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        //刷新常用APP
        synchronized (favorites) {
            favorites.clear();
            ArrayList<ComponentName> tempList = new ArrayList<ComponentName>();
            MMKV pfs = MMKV.mmkvWithID("sidebar_pref");
            // The stored form is entries joined by ";;" with a trailing separator, e.g.
            // "a/.B;;c/.D;;". Splitting gives two entries because the trailing empty piece is
            // dropped. Entries that unflattenFromString cannot parse are skipped.
            String config = pfs.getString("sidebar_favorites","");
            if (!TextUtils.isEmpty(config)) {
                String[] data = config.split(";;");
                for (String item : data) {
                    if (item != null) {
                        ComponentName componentName = ComponentName.unflattenFromString(item);
                        if (componentName != null) {
                            tempList.add(componentName);
                        }
                    }
                }
            }
            favorites.addAll(tempList);
        }
        listLayout.removeAllViews();
        //自定义工具处理
        List<String> toolNames = new ArrayList<>();
        MMKV pfs=MMKV.mmkvWithID("sidebar_pref");
        // Old slots saved_tool_0 to saved_tool_4 each hold an app label, and empty or missing
        // slots are skipped.
        for (int i = 0; i < 5; i++) {
            String item=pfs.getString("saved_tool_" + i, null);
            if (!TextUtils.isEmpty(item)) {
                toolNames.add(item);
            }
        }
        // When any old labels exist, every launcher activity whose label matches one exactly is
        // appended to favorites.
        if(ThemePermissionUtil.isNotEmpty(toolNames)){
            try {
                PackageManager manager = context.getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfos = manager
                        .queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    String label = (String) resolveInfo.loadLabel(manager);
                    if (toolNames.contains(label)) {
                        if (resolveInfo.activityInfo == null) {
                            continue;
                        }
                        favorites.add(
                                new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    }
                }
                // Deletes the old slot keys and saves the merged list, so this migration runs
                // once. If the package query throws, the keys remain and the migration is tried
                // again on the next refresh.
                SharedPreferences.Editor e = MMKV.mmkvWithID("sidebar_pref");
                for (int i = 0; i < 5; i++) {
                    e.remove("saved_tool_" + i);
                }
                saveFavorites(favorites);
                e.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //第一级 工具选项
        if (toolGridHolder == null) {
            //toolList
            View toolView = layoutInflater.inflate(R.layout.tool_list, listLayout, false);
            toolGridHolder = new ToolGridHolder(context,toolView);
            // Five columns, one row for the five shortcuts.
            toolGridHolder.recyclerView.setLayoutManager(new GridLayoutManager(context,5));
            toolGridHolder.recyclerView.setAdapter(toolsAdapter);
        }
        listLayout.addView(toolGridHolder.contentView);
        //第二级 常用应用选项
        if(prefs.getBoolean("showFavorites",true)){
            if (favoritesHolder == null) {
                //toolList
                View toolView = layoutInflater.inflate(R.layout.tool_list, listLayout, false);
                favoritesHolder = new FavoritesHolder(context,toolView);
                favoritesHolder.setFavorites(favorites);
            }
            listLayout.addView(favoritesHolder.itemView);
        }
        //第三级 一键加速选项
        if(prefs.getBoolean("showMemoryClean",true)){
            if (memoryCleanHolder == null) {
                //MemoryClean
                View toolView = layoutInflater.inflate(R.layout.memory_clean_viewholder, listLayout, false);
                memoryCleanHolder = new MemoryCleanHolder(context,toolView);
                // Memory figures are read when the card is first created.
                memoryCleanHolder.getInfoView().refreshMemoryInfo();
            }
            listLayout.addView(memoryCleanHolder.itemView);
        }
        //第四级 存储清理选项
        if(prefs.getBoolean("showStorageManage",true)){
            if (storageHolder == null) {
                View toolView = layoutInflater.inflate(R.layout.storage_manage_view, listLayout, false);
                storageHolder = new StorageHolder(context,toolView);
                storageHolder.itemView.setVisibility(View.VISIBLE);
                storageHolder.getInfoView().refreshStorageInfo();
                // A tap opens the storage screen and logs two analytics events.
                storageHolder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StorageManageActivity.class);
                        context.startActivity(intent);
                        MobclickAgent.onEvent(context, "sidebar_click_storage");
                        MobclickAgent.onEvent(context, "new_click_sidebar_storage");
                    }
                });
            }
            listLayout.addView(storageHolder.itemView);
        }
        //第五级 电池管理选项
        if(prefs.getBoolean("showBatteryManage",true)){
            if (batteryHolder == null) {
                View toolView = layoutInflater.inflate(R.layout.battery_manage_view, listLayout, false);
                batteryHolder = new BatteryHolder(context, toolView);
                batteryHolder.itemView.setVisibility(View.VISIBLE);
                batteryHolder.getInfoView().refreshBatteryInfo();
                batteryHolder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            MobclickAgent.onEvent(context, "sidebar_click_battery");
                            try {
                                // If the in-app battery screen cannot start, the system battery
                                // usage summary opens instead.
                                BatteryActivity.start(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                                context.startActivity(intent);
                                e.printStackTrace();
                            }
                            MobclickAgent.onEvent(context, "new_click_sidebar_battery");
                    }
                });
            }
            listLayout.addView(batteryHolder.itemView);
        }
        //第六级 新闻卡片
        if(prefs.getBoolean("load_news",true)){
            if (newsHolder == null) {
                View toolView = layoutInflater.inflate(R.layout.sidebar_taboola_item, listLayout, false);
                newsHolder=new NewsHolder(context,toolView);
            }
            listLayout.addView(newsHolder.itemView);
        }
    }
    public View getSidebarView(){
        return rootView;
    }
    public void unregisterReceiver(Context context){
        if(receiver!=null){
            context.unregisterReceiver(receiver);
        }
    }

    //侧边栏常用应用
    public final ArrayList<ComponentName> favorites=new ArrayList<ComponentName>();
    /**
     * Writes each entry with flattenToString followed by ";;", so two entries give "p/c1;;p/c2;;".
     * An empty list stores "", which refreshSidebarItems treats as no favourites. The method is
     * static, so it needs no sidebar instance.
     */
    public static void saveFavorites(ArrayList<ComponentName> favorites) {
        SharedPreferences.Editor e = MMKV.mmkvWithID("sidebar_pref");
        StringBuilder sb = new StringBuilder();
        int size = favorites.size();
        for (int i = 0; i < size; i++) {
            sb.append(favorites.get(i).flattenToString()).append(";;");
        }
        e.putString("sidebar_favorites", new String(sb));
        e.commit();
    }
}
