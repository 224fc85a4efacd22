/*
 * Hosts the app's four-tab main screen and, at start-up, checks the server for a newer app version
 * and loads a list of Third entries. onCreate registers the push agent, asks for runtime
 * permissions, builds the pager, then sends two requests whose replies reach requestHandler. A
 * version reply runs update(), which compares versions and then offers to install an already
 * finished package, downloads on a background thread, or asks first when not on Wi-Fi. DownloadApk
 * reports back through handler, and installApk launches the system installer only when the
 * package's signatures match the installed app. The static login_flag and position fields let
 * other screens ask for refreshes and a tab switch, which onResume applies once and then resets.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppManager;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.fragment.HomeFragment;
import com.elvalia.yiban.fragment.MyFragment;
import com.elvalia.yiban.fragment.OrderFragment;
import com.elvalia.yiban.fragment.PublishFragment;
import com.elvalia.yiban.fragment.ServiceFragment;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.model.Third;
import com.elvalia.yiban.model.Version;
import com.elvalia.yiban.push.CustomNotificationHandler;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.StringUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.lhh.apst.library.CustomPagerSlidingTabStrip;
import com.lhh.apst.library.ViewHolder;
import com.pomo.lib.constant.Enums;
import com.pomo.lib.java.io.HttpFileTool;
import com.pomo.lib.java.model.DownloadFileListener;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    /**
     * The tab strip is bound to the pager in initView, and it draws its tabs from the adapter's
     * CustomTabProvider methods.
     */
    private CustomPagerSlidingTabStrip tab;
    private ViewPager pager;
    private FragmentAdapter adapter;

    /**
     * Kept so the push agent registered in onCreate stays reachable from the activity.
     */
    private PushAgent mPushAgent;

    /**
     * Tab count, used by getCount and as the upper bound checked in getItem and getPageTitle.
     */
    private static final int VIEW_SIZE = 4;

    /**
     * Page indexes into the pager: 0 home, 1 order or publish, 2 service, 3 my.
     */
    private static final int VIEW_FIRST = 0;
    private static final int VIEW_SECOND = 1;
    private static final int VIEW_THIRD = 2;
    private static final int VIEW_FOURTH = 3;

    /**
     * Created lazily by FragmentAdapter.getItem and then cached, so later calls for the same
     * position return the same instance.
     */
    private HomeFragment mHomeFragment = null;
    private OrderFragment mOrderFragment = null;
    private PublishFragment mPublishFragment = null;
    private ServiceFragment mServiceFragment = null;
    private MyFragment mMyFragment = null;

    /**
     * Static and shared, so other classes can read it; the USER_TH_INFO reply replaces its
     * contents.
     */
    public static List<Third> list = new ArrayList<>();

    /**
     * Parsed from the version reply and then updated with file names by update() and DownloadApk.
     */
    private Version version;
    /**
     * file is the download target while it is in progress, and file_full is the completed package;
     * update() sets both.
     */
    public File file;
    public File file_full;

    /**
     * Download directory chosen in update(): external storage when mounted, otherwise the app's
     * files directory.
     */
    private String path;
    public String name_full;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
//        注册友盟推送服务
        mPushAgent = PushAgent.getInstance(application);
        //sdk开启推送服务
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(final String registrationId) {
                // Only logs the device token that the push service returns on registration.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("device_token", registrationId);
                    }
                });
            }
        });
        // Notification clicks from the push service are routed to CustomNotificationHandler.
        CustomNotificationHandler notificationClickHandler = new CustomNotificationHandler();
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // requestPermissions is asynchronous, so the setup below runs at once whether or not the
        // user grants anything; 100 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            //申请权限
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};
            ActivityCompat.requestPermissions(this, mPermissionList, 100);
        }
        // The handler must exist before getVersion and getList send requests, because their
        // replies are delivered to requestHandler.
        initHandler();
        initView();
        getVersion();
        getList();
    }

    private void initHandler() {
        // Every reply to this activity's requests arrives here, and the loading dialog is
        // dismissed first for any message type.
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                switch (msg.what) {
                    case TaskType.ERROR:
                        // For error replies, msg.obj carries the message text to show.
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.TOOLS_G_VERSION://版本检测接口
                        // Each version reply replaces version and runs the whole update decision
                        // again.
                        version = Version.getDetail((String) msg.obj);
                        update();
                        break;
                    case TaskType.USER_TH_INFO:
                        // Clearing empties the old list object before the field is pointed at the
                        // newly parsed one.
                        list.clear();
                        list = Third.getList((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putSerializable("home", (Serializable) mHomeFragment);
        outState.putSerializable("order", (Serializable) mOrderFragment);
        outState.putSerializable("service", (Serializable) mServiceFragment);
        outState.putSerializable("my", (Serializable) mMyFragment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored instances fill the cache fields, so getItem returns them instead of creating
        // new fragments.
        mHomeFragment = (HomeFragment) savedInstanceState.getSerializable("home");
        mOrderFragment = (OrderFragment) savedInstanceState.getSerializable("order");
        mServiceFragment = (ServiceFragment) savedInstanceState.getSerializable("service");
        mMyFragment = (MyFragment) savedInstanceState.getSerializable("my");
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.main_pager);
        tab = (CustomPagerSlidingTabStrip) findViewById(R.id.main_tabs);
        // With four pages, a limit of 4 keeps every other page alive while one is shown.
        pager.setOffscreenPageLimit(4);
        adapter = new FragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tab.setViewPager(pager);
    }

    /**
     * Returns true only when the "login" preference is true and the stored login's user type
     * equals "1"; in every other case it returns false. Tab titles and icons use it.
     */
    private boolean isDoctor() {
        boolean result = false;
        if ((boolean) SPUtils.get(application, "login", false)) {
            Login login = application.getLoginInfo();
            result = login.getUser_type().equals("1");
        }
        return result;
    }

    private void getVersion() {
        Map<String, String> params = new HashMap<>();
        // No parameters are sent; the reply comes back as TOOLS_G_VERSION.
        getStringVolley("tools/g-version", params, TaskType.TOOLS_G_VERSION);
    }

    private void getList() {
        Map<String, String> params = new HashMap<>();
        // The reply comes back as USER_TH_INFO and replaces list.
        getStringVolley("users/th-info", params, TaskType.USER_TH_INFO, 1);
    }

    private void update() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            path = "/mnt/sdcard/Yiban/download/";
        } else {
            path = getFilesDir().getPath() + "/";
        }
        // For a server version "2.1.0" this gives "yiban2.1.0.apk" for the download in progress
        // and "elvalia2.1.0full.apk" for the finished package. Both live in the same directory,
        // so the rename on completion stays within it.
        version.setFileName("yiban" + version.getVersion() + ".apk");
        name_full = "elvalia" + version.getVersion() + "full.apk";
        file = new File(path + version.getFileName());
        file_full = new File(path + name_full);
        // compareVersion is expected to return 1, 0 or -1; any other value matches no case, and
        // nothing happens.
        switch (StringUtils.compareVersion(application.getPackageInfo().versionName, version.getVersion())) {
            case 1://1：用户版本>服务器版本不处理
                break;
            case 0://0：用户版本=服务器版本
                ToastUtil.showShort(application, "已是最新版本");
                break;
            // Example: installed 2.0.0 and server 2.1.0 give -1. On Wi-Fi with
            // elvalia2.1.0full.apk present, the install dialog opens; without it, a silent
            // download starts. On another network the user is asked first.
            case -1://-1：用户版本<服务器版本升级更新
                // A network type of 1 is treated as Wi-Fi, as the inline comment says.
                if (application.getNetworkType() == 1) {//判断是否WIFI模式
                    if (file_full.exists()) {//判断是否存在全量包
                        // Points the file name at the completed package so the install path built
                        // in showInstallDialog finds it.
                        version.setFileName(name_full);
                        showInstallDialog();
                    } else {
                        new Thread(new DownloadApk()).start();
                    }
                } else {
                    showNoticeDialog();
                }
                Log.v("compareVersion", "-1");
                break;
        }
    }

    private void showInstallDialog() {
        // onAny fires for both buttons, but only the positive one installs; the negative button
        // does nothing more here.
        new MaterialDialog.Builder(this)
                .title("新版本" + version.getVersion() + "已下载完成")
                .content(version.getInfo())
                .positiveText("立即安装")
                .negativeText("取消安装")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // which.name() is the enum constant's name, so this matches
                        // DialogAction.POSITIVE.
                        if (which.name().equals("POSITIVE")) {
                            installApk(application, path + version.getFileName());
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    private void showNoticeDialog() {
        // Shown off Wi-Fi. Confirming starts the download, and because the network is still
        // checked when it finishes, a non-Wi-Fi completion installs directly without a second
        // prompt.
        new MaterialDialog.Builder(this)
                .title("发现新版本" + version.getVersion())
                .content(version.getInfo())
                .positiveText("立即更新")
                .negativeText("稍后更新")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which.name().equals("POSITIVE")) {
                            new Thread(new DownloadApk()).start();
                            ToastUtil.showShort(application, "已转至后台下载");
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Passed to every download. executeing returns false for each progress report, and
     * afterExecute prints and returns the superclass result.
     */
    DownloadFileListener listener = new DownloadFileListener() {
        @Override
        public boolean executeing(long count, long current_count) {
            return false;

        }

        @Override
        public boolean afterExecute() {
            System.out.println("sup" + super.afterExecute());
            return super.afterExecute();
        }
    };

    /**
     * Runs on a worker thread. It writes into path under version's file name and overwrites any
     * partial file from an earlier attempt. It also changes version's file name, which the
     * main-thread handler reads afterwards.
     */
    class DownloadApk implements Runnable {

        @Override
        public void run() {
            if (HttpFileTool.downFile(version.getUrl(), path,
                    version.getFileName(), listener, Enums.FileExistSolveType.OVERWRITE)) {
                // Renaming to the full name marks the package as complete, so the next update()
                // finds file_full and skips the download.
                file.renameTo(file_full);
                version.setFileName(name_full);
                // The network is checked again at completion. On Wi-Fi the user is asked through
                // the install dialog; otherwise installation starts at once.
                if (application.getNetworkType() == 1) {
                    handler.sendEmptyMessage(DOWNLOAD_STATE_BACK_FINISH);
                } else {
                    handler.sendEmptyMessage(DOWNLOAD_STATE_FINISH);
                }
            } else {
                // Only the partial file goes: the directory may be the app's own files directory.
                file.delete();
                handler.sendEmptyMessage(DOWNLOAD_STATE_FAIL);
            }
        }
    }

    /**
     * Message codes that DownloadApk sends to handler; the in-progress code is handled as a no-op.
     */
    private static final int DOWNLOAD_STATE_ING = 0;
    private static final int DOWNLOAD_STATE_FINISH = 1;
    private static final int DOWNLOAD_STATE_BACK_FINISH = 2;
    private static final int DOWNLOAD_STATE_FAIL = -1;

    /**
     * Created when the activity is constructed, so it is bound to the main thread's Looper. That
     * lets the worker thread's results show dialogs and toasts safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_STATE_ING:
                    break;
                case DOWNLOAD_STATE_FINISH:
                    System.out.println("download state finish");
                    // version's file name already points at the full package, set by DownloadApk
                    // before it sent this message.
                    installApk(application, path + version.getFileName());
                    break;
                case DOWNLOAD_STATE_BACK_FINISH:
                    showInstallDialog();
                    break;
                case DOWNLOAD_STATE_FAIL:
                    Toast.makeText(application, "下载文件失败！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Static, so it can be called with any Context. It does nothing when the file is missing or
     * its signatures differ from the installed app's.
     */
    public static void installApk(Context context, String filePathName) {
        File file = new File(filePathName);
        if (file.exists() && hasSameSignature(context, file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because callers pass the application context, and starting an
            // activity from a non-Activity context needs it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when the archive can be parsed, has at least one signature, names this
     * app's package, and carries a signature array equal to the installed one. Arrays.equals needs
     * the same count and the same order.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Serves the four pages and, as the tab strip's provider, supplies separate views for the
     * selected and unselected states of each tab.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter implements CustomPagerSlidingTabStrip.CustomTabProvider {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 return null.
            if (position >= 0 && position < VIEW_SIZE) {
                switch (position) {
                    case VIEW_FIRST:
                        if (mHomeFragment == null) {
                            mHomeFragment = new HomeFragment();
                        }
                        return mHomeFragment;
                    case VIEW_SECOND:
                        if (mOrderFragment == null) {
                            mOrderFragment = OrderFragment.instance();
                        }
                        return mOrderFragment;
                    case VIEW_THIRD:
                        if (mServiceFragment == null) {
                            mServiceFragment = ServiceFragment.instance();
                        }
                        return mServiceFragment;
                    case VIEW_FOURTH:
                        if (mMyFragment == null) {
                            mMyFragment = MyFragment.instance();
                        }
                        return mMyFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return VIEW_SIZE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position >= 0 && position < VIEW_SIZE) {
                switch (position) {
                    case VIEW_FIRST:
                        return "首页";
                    case VIEW_SECOND:
                        // isDoctor is evaluated on every call, so these two titles follow the
                        // current login state whenever the tabs are redrawn.
                        return (isDoctor() ? "发布" : "预约");
                    case VIEW_THIRD:
                        return (isDoctor() ? "审批" : "服务");
                    case VIEW_FOURTH:
                        return "我的";
                }
            }
            return null;
        }

        @Override
        public View getSelectTabView(int position, View convertView) {
            // The selected layout is inflated only when no view can be reused; otherwise the
            // existing view is updated in place.
            if (convertView == null)
                convertView = LayoutInflater.from(application).inflate(R.layout.tab_select, null);
            // ViewHolder.get fetches the child views by id from the reused tab view.
            ImageView iv = ViewHolder.get(convertView, R.id.tab_img_on);
            TextView tv = ViewHolder.get(convertView, R.id.tab_text_on);
            tv.setText(getPageTitle(position));
            switch (position) {
                case VIEW_FIRST:
                    iv.setImageResource(R.mipmap.tab_home_on);
                    break;
                case VIEW_SECOND:
                    if (isDoctor())
                        iv.setImageResource(R.mipmap.tab_publish_on);
                    else
                        iv.setImageResource(R.mipmap.tab_order_on);
                    break;
                // The icon for position 2 is always the service icon, even when the title says 审批.
                case VIEW_THIRD:
                    iv.setImageResource(R.mipmap.tab_service_on);
                    break;
                case VIEW_FOURTH:
                    iv.setImageResource(R.mipmap.tab_my_on);
                    break;
            }
            return convertView;
        }

        @Override
        public View getDisSelectTabView(int position, View convertView) {
            // Same as getSelectTabView, but with the unselected layout, ids and the off icons.
            if (convertView == null)
                convertView = LayoutInflater.from(application).inflate(R.layout.tab_disselect, null);
            ImageView iv = ViewHolder.get(convertView, R.id.tab_img_off);
            TextView tv = ViewHolder.get(convertView, R.id.tab_text_off);
            tv.setText(getPageTitle(position));
            switch (position) {
                case VIEW_FIRST:
                    iv.setImageResource(R.mipmap.tab_home_off);
                    break;
                case VIEW_SECOND:
                    if (isDoctor())
                        iv.setImageResource(R.mipmap.tab_publish_off);
                    else
                        iv.setImageResource(R.mipmap.tab_order_off);
                    break;
                case VIEW_THIRD:
                    iv.setImageResource(R.mipmap.tab_service_off);
                    break;
                case VIEW_FOURTH:
                    iv.setImageResource(R.mipmap.tab_my_off);
                    break;
            }
            return convertView;
        }
    }

    /**
     * 用于切换至服务页面
     */
    public void goService() {
        // Switches to the service tab at index 2.
        pager.setCurrentItem(VIEW_THIRD);
    }

    /**
     * Set by other screens before this activity resumes. 1 flags all four fragments and reloads
     * list; 2 gives MyFragment the value 2 and the others 1, without a reload.
     */
    public static int login_flag = 0;

    /**
     * -1 means no tab switch is pending; any index of 0 or more is applied on the next resume.
     */
    public static int position = -1;

    @Override
    protected void onResume() {
        super.onResume();
        switch (login_flag) {
            case 1:
                MyFragment.login_flag = 1;
                HomeFragment.login_flag = 1;
                OrderFragment.login_flag = 1;
                ServiceFragment.login_flag = 1;
                getList();
                // Resetting makes each request apply only once, rather than on every resume.
                login_flag = 0; //重置
                break;
            case 2:
                MyFragment.login_flag = 2;
                HomeFragment.login_flag = 1;
                OrderFragment.login_flag = 1;
                ServiceFragment.login_flag = 1;
                login_flag = 0;
                break;
        }
        if (position >= 0) {
            pager.setCurrentItem(position);
            // Cleared after use, so the same tab is not forced again on the next resume.
            position = -1;
        }
    }

    @Override
    public void refresh(Object... param) {
        // Only the "finish" key is handled. When param[1] is true, the whole app exits through
        // AppManager.
        switch ((String) param[0]) {
            case "finish":
                if ((boolean) param[1])
                    AppManager.getAppManager().AppExit(application);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and shows a confirmation; "finish" is the same key that refresh
        // handles. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mDialogUtils.showTips("finish", "确定要退出吗？");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentInteraction(Object... param) {

    }
}
