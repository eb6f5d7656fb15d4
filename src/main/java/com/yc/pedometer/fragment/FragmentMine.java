/*
 * Builds and keeps current the profile page of the app: it inflates the layout, binds each row to
 * a click handler, and on every resume refreshes the name, avatar, step goal, login state and
 * which rows are visible. Row visibility depends on stored settings, the device locale and device
 * capability checks. Updates arrive by three routes: an activity-scoped LiveData for the
 * connection icon, EventBus events, and the update callback from Updates, which is passed to the
 * main-looper handler. Views are bound in onCreateView and used by onResume and the handlers, so
 * onCreateView must run first. Each pause starts a background task that uploads changed profile
 * data.
 */
package com.yc.pedometer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.yc.gloryfit.R;
import com.yc.pedometer.AboutActivity;
import com.yc.pedometer.FriendsActivity;
import com.yc.pedometer.GoalActivity;
import com.yc.pedometer.HelpActivity;
import com.yc.pedometer.PermissionSettingsActivity;
import com.yc.pedometer.PersonageActivity;
import com.yc.pedometer.Physiological;
import com.yc.pedometer.PhysiologicalSetting;
import com.yc.pedometer.QQandWxLogin;
import com.yc.pedometer.SystemSettingsActivity;
import com.yc.pedometer.ThirdPartyProgramActivity;
import com.yc.pedometer.TrainingGoalActivity;
import com.yc.pedometer.TrainingPlanActivity;
import com.yc.pedometer.UnitSetActivity;
import com.yc.pedometer.UserGuideActivity;
import com.yc.pedometer.column.GetFunctionList;
import com.yc.pedometer.column.GlobalVariable;
import com.yc.pedometer.customview.CountSetDialog;
import com.yc.pedometer.customview.CustomAutoQuitDialog;
import com.yc.pedometer.customview.CustomRenameDialog;
import com.yc.pedometer.feedback.Feedback_Content_New;
import com.yc.pedometer.googlefit.GoogleFitUtils;
import com.yc.pedometer.info.CountSetInfo;
import com.yc.pedometer.listener.OnServerCallbackListener;
import com.yc.pedometer.log.LogHome;
import com.yc.pedometer.log.LogUpdate;
import com.yc.pedometer.log.LogUtils;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.sports.entity.SportItemChanged;
import com.yc.pedometer.sports.entity.WatchChanged;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.GetBitmapFromFile;
import com.yc.pedometer.utils.NetworkUtils;
import com.yc.pedometer.utils.ProjectNoUtil;
import com.yc.pedometer.utils.SPUtil;
import com.yc.pedometer.utils.StringUtil;
import com.yc.pedometer.utils.SyncParameterUtils;
import com.yc.pedometer.utils.livedata.MainViewModel;
import com.yc.pedometer.wechat.SettingInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 文件描述： 我的页面
 */
public class FragmentMine extends Fragment implements View.OnClickListener {

    protected static final String TAG = "FragmentMine";
    /**
     * Cached object returned by getInstance; it is static, so it outlives any one view of the
     * fragment.
     */
    private static FragmentMine instance = null;
    /**
     * Filled in onCreateView; the fragment registers serverCallbackListener on it there.
     */
    private Updates mUpdates;
    private View view;
    private ImageView person_head;
    final int scaleImageSize = 100;
    private TextView sport_goals_value;
    private TextView tv_top_login;
    private TextView person_motto;//问候语
    private TextView person_name;//姓名
    /**
     * The host activity, captured in onCreateView; every click, dialog and file-path method uses
     * it, so none of them work before the view is created.
     */
    private Context mContext;
    private RelativeLayout rl_weekly;
    private RelativeLayout rl_friends;
    private RelativeLayout rl_help_center;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_about;
    private RelativeLayout rl_sport_goal;
    private RelativeLayout rl_person_head;
    private RelativeLayout rl_personal_setting;
    private RelativeLayout rl_settings;
    private RelativeLayout rl_physiological;
    private RelativeLayout rl_unit_settings;
    private RelativeLayout rl_third_party_program;
    private ImageView iv_has_new_version_apk;
    /**
     * Set to true just before the count dialog shows; the confirm, cancel and cancel-listener
     * paths each set it back to false.
     */
    private boolean isTaskDialogShow = false;//是否正在弹出目标设置的弹窗
    /**
     * Holds the rename dialog's text: the watcher overwrites it on every edit, showRenameDialog
     * seeds it with the stored nickname, and the confirm handler reads it.
     */
    private String new_name_text = "";
    private RelativeLayout ll_main;
    private RelativeLayout rl_permissions;
    private ImageView iv_connect_state;
    private RelativeLayout rl_training_plan;
    private RelativeLayout rl_user_guide;
    /**
     * Passed into CustomRenameDialog.Builder; only onTextChanged does work.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole current text rather than the changed span, so the field always
            // equals what the box shows.
            new_name_text = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 获取本类实例
     */
    public static FragmentMine getInstance() {
        // Created on the first call; later calls return that same object, because nothing here
        // ever resets instance.
        if (instance == null) {
            instance = new FragmentMine();
        }
        return instance;
    }

    /**
     * Stays null until the first onResume; initConnectListener uses it as a guard, so the observer
     * is attached once even though onResume runs many times.
     */
    MainViewModel mainViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHome.i(TAG, "我的界面onCreateView");
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        mContext = getActivity();
        // A freshly inflated view has no goal dialog open, so the flag is reset along with it.
        isTaskDialogShow = false;
        // Lets onDataChanged and connectEvent receive events. This is paired with unregister in
        // onDestroyView, because EventBus rejects a second register of a subscriber that is
        // already registered.
        EventBus.getDefault().register(this);

        // All view fields are assigned here; onResume and the handlers dereference them without
        // null checks.
        initView(view);

        //解决在添加图片时报的URI异常
        initPhotoError();
        mUpdates = Updates.getInstance(mContext);
        // Sends update results to serverCallbackListener, which stores them in globals and posts
        // to mHandler.
        mUpdates.setOnServerCallbackListener_mine(serverCallbackListener);

        return view;

    }

    /**
     * Re-reads stored values on every resume, because the activities opened from this page can
     * change the name, avatar, goal or login.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHome.i(TAG, "我的界面onResume");

        String userName = SPUtil.getInstance().getPersonageNicks();
        person_name.setText(userName);
        upDateHeadPortrait();

        String target = SPUtil.getInstance().getTodayStepsTarget();
        // The label is the stored target string, a space, then the unit string; for example,
        // "8000" becomes "8000 " followed by the step unit text.
        sport_goals_value.setText(target + " " + StringUtil.getInstance().getStringResources(R.string.step_unit));
        updateCommonStatus();
        // A device type of 1 hides four rows and skips updateSupportFunction, so the third-party
        // and user-guide rows keep whatever visibility they had before. Any other type shows the
        // training row and lets updateSupportFunction decide the rest.
        if (SPUtil.getInstance().getDeviceType() == 1) {
            rl_training_plan.setVisibility(View.GONE);
            rl_weekly.setVisibility(View.GONE);
            rl_friends.setVisibility(View.GONE);
            rl_physiological.setVisibility(View.GONE);
        } else {
            rl_training_plan.setVisibility(View.VISIBLE);
            updateSupportFunction();
        }
        // When logged in, the login prompt is replaced by the connection icon, and the motto line
        // shows a label followed by the stored ID. When logged out, the motto is cleared.
        if (SPUtil.getInstance().isLogin()) {
            tv_top_login.setVisibility(View.GONE);
            iv_connect_state.setVisibility(View.VISIBLE);
            person_motto.setText(getString(R.string.Tmall_ID) + SPUtil.getInstance().getTmallGenieID());
        } else {
            tv_top_login.setVisibility(View.VISIBLE);
            iv_connect_state.setVisibility(View.GONE);
            person_motto.setText("");
        }
        // Called on every resume; the null check inside means only the first call subscribes.
        initConnectListener();
    }

    private void initConnectListener() {
        if (mainViewModel == null) {
            mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
            // The owner is the fragment itself, so updates stop when the fragment is destroyed.
            // LiveData also delivers the current value as soon as the observer becomes active, so
            // the icon is correct on the first resume.
            mainViewModel.ConnectState.observe(this, state -> {
                if (state) {
                    iv_connect_state.setImageResource(R.drawable.home_icon_connection_band);
                } else {
                    iv_connect_state.setImageResource(R.drawable.home_icon_disconnection_band);
                }
            });
        }
    }

    /**
     * Shows the saved avatar image if possible. It falls back to the gender default in three
     * cases: the file is missing, decoding returns null, or decoding throws. A stored gender of
     * true picks the male default and false the female one.
     */
    private void upDateHeadPortrait() {
        // Joins the string form of the app-specific Pictures directory with a fixed file name, so
        // it always reads the same file.
        String filePath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/personage_head_gloryme.jpg";
        File imgFile = new File(filePath);
        LogHome.i(TAG, "我的界面--头像存在=" + imgFile.exists());
        if (imgFile.exists()) {
            try {
                // Asks the helper for a 200 by 200 bitmap rather than the full-size image.
                Bitmap mBitmap = GetBitmapFromFile.getBitmapFromFile(imgFile, 200, 200, mContext);
                if (mBitmap == null) {
                    if (SPUtil.getInstance().getPersonageGender()) {
                        person_head.setImageResource(R.drawable.head_portrait_default_male);
                    } else {
                        person_head.setImageResource(R.drawable.head_portrait_default_female);
                    }
                } else {
                    person_head.setImageBitmap(mBitmap);
                }
            } catch (Exception e) {
                LogHome.i(TAG, "我的界面--头像失败=" + e);
                if (SPUtil.getInstance().getPersonageGender()) {
                    person_head.setImageResource(R.drawable.head_portrait_default_male);
                } else {
                    person_head.setImageResource(R.drawable.head_portrait_default_female);
                }
            }
        } else {
            if (SPUtil.getInstance().getPersonageGender()) {
                person_head.setImageResource(R.drawable.head_portrait_default_male);
            } else {
                person_head.setImageResource(R.drawable.head_portrait_default_female);
            }
        }

    }

    /**
     * Looks up every row and label. Rows get this fragment as their click listener; person_head,
     * sport_goals_value, ll_main, iv_has_new_version_apk, iv_connect_state and person_motto are
     * only displayed or changed and get no listener.
     */
    private void initView(View view) {
        rl_sport_goal = view.findViewById(R.id.rl_sport_goal);
        rl_friends = view.findViewById(R.id.rl_friends);
        rl_training_plan = view.findViewById(R.id.rl_training_plan);
        rl_weekly = view.findViewById(R.id.rl_weekly);
        rl_about = view.findViewById(R.id.rl_about);
        rl_help_center = view.findViewById(R.id.rl_help_center);
        rl_unit_settings = view.findViewById(R.id.rl_unit_settings);
        rl_unit_settings.setOnClickListener(this);
        rl_sport_goal.setOnClickListener(this);
        rl_friends.setOnClickListener(this);
        rl_training_plan.setOnClickListener(this);
        rl_weekly.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_help_center.setOnClickListener(this);

        /** 个人信息选项 */
        person_name = view.findViewById(R.id.person_name);
        person_name.setOnClickListener(this);
        rl_person_head = view.findViewById(R.id.rl_person_head);
        rl_person_head.setOnClickListener(this);

        person_head = view.findViewById(R.id.person_head);//头像
        sport_goals_value = view.findViewById(R.id.sport_goals_value);//目标

        ll_main = view.findViewById(R.id.ll_main);

        rl_settings = view.findViewById(R.id.rl_settings);
        rl_settings.setOnClickListener(this);

        rl_personal_setting = view.findViewById(R.id.rl_personal_setting);
        rl_personal_setting.setOnClickListener(this);

        rl_physiological = view.findViewById(R.id.rl_physiological);
        rl_physiological.setOnClickListener(this);

        rl_permissions = view.findViewById(R.id.rl_permissions);
        rl_permissions.setOnClickListener(this);

        rl_third_party_program = view.findViewById(R.id.rl_third_party_program);
        rl_third_party_program.setOnClickListener(this);
        iv_has_new_version_apk = view.findViewById(R.id.iv_has_new_version_apk);

        rl_feedback = view.findViewById(R.id.rl_feedback);
        rl_feedback.setOnClickListener(this);

        rl_user_guide = view.findViewById(R.id.rl_user_guide);
        rl_user_guide.setOnClickListener(this);

        iv_connect_state = view.findViewById(R.id.iv_connect_state);
        tv_top_login = view.findViewById(R.id.tv_top_login);
        person_motto = view.findViewById(R.id.person_motto);
        // The login label's listener is set through a second lookup of the same id, so it lands on
        // the same view as tv_top_login.
        view.findViewById(R.id.tv_top_login).setOnClickListener(this);
    }

    /**
     * Decides row visibility from the default locale string and capability checks. Locale.toString
     * gives forms like "zh_CN" or "en_US", and contains() matches substrings. For example, "de_DE"
     * hides the friends row and shows the weekly row, while "zh_CN" shows the weekly row and
     * leaves the friends row as it was.
     */
    private void updateSupportFunction() {
        String mlanguage = Locale.getDefault().toString();
        if (mlanguage.contains("zh_CN")) {
            rl_weekly.setVisibility(View.VISIBLE);
        } else {
            rl_friends.setVisibility(View.GONE);
            if (mlanguage.contains("zh_TW") || mlanguage.contains("zh_MO") || mlanguage.contains("zh_HK") ||
                    mlanguage.contains("en") || mlanguage.contains("de") || mlanguage.contains("fr") ||
                    mlanguage.contains("it") || mlanguage.contains("es") || mlanguage.contains("hi") ||
                    mlanguage.contains("ar")) {
                rl_weekly.setVisibility(View.VISIBLE);
            } else {
                rl_weekly.setVisibility(View.GONE);
            }
        }
        // Reads one capability bit through GetFunctionList using the given flag value; the result
        // only matters together with a zh_CN locale in the third-party check below.
        boolean isSupport = GetFunctionList.isSupportFunction_Second(4194304);
        boolean isSupport_Wechat = SPUtil.getInstance().getSupportWechat();
        boolean isSupport_Sports = false;
        // Any of the four Chinese locale variants listed turns this on, which alone is enough to
        // show the third-party row.
        if (mlanguage.contains("zh_CN") || mlanguage.contains("zh_TW") || mlanguage.contains("zh_MO") ||
                mlanguage.contains("zh_HK"))
            isSupport_Sports = true;
        // When this flag is true it hides the third-party row whatever the other conditions say;
        // updateCommonStatus uses the same flag for the help-center row.
        boolean isTodaySet_thd = GetFunctionList.isSupportFunction_Fourth(32768);
        // Shows the row when at least one of four conditions holds and the flag above is false.
        // For example, en_US with only the Google Fit flag true and the flag above false makes it
        // visible.
        if (((mlanguage.contains("zh_CN") && isSupport) || isSupport_Wechat || isSupport_Sports || (GoogleFitUtils.isSupportGoogleFit)) && !isTodaySet_thd) {
            rl_third_party_program.setVisibility(View.VISIBLE);
        } else {
            rl_third_party_program.setVisibility(View.GONE);
        }

        // The physiological row is visible only when this capability check is true and the stored
        // gender is false. isShow is read and logged, but it does not affect visibility.
        boolean isSupportPhy = GetFunctionList.isSupportFunction_Third(32768);
        boolean isShow = SPUtil.getInstance().getShowPhysiological();
        boolean gender = SPUtil.getInstance().getPersonageGender();
        LogHome.i(TAG, "isSupportPhy=" + isSupportPhy + ",isShow=" + isShow + ",gender=" + gender);
        if (isSupportPhy) {
            if (gender) {
                rl_physiological.setVisibility(View.GONE);
            } else {
                rl_physiological.setVisibility(View.VISIBLE);
            }
        } else {
            rl_physiological.setVisibility(View.GONE);
        }
        // Recomputes the user-guide row last, so it reflects the current connection state.
        updateUserGuideStatus();
    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through and do nothing. The
     * connection status is read once per click and only the physiological case uses it.
     */
    @Override
    public void onClick(View v) {
        boolean isBleConnected = SPUtil.getInstance().getBleConnectStatus();
        switch (v.getId()) {
            case R.id.rl_friends:
                startActivity(new Intent(mContext, FriendsActivity.class));
                break;
            case R.id.tv_top_login:
                startActivity(new Intent(mContext, QQandWxLogin.class));
                break;
            case R.id.rl_person_head:
                startActivity(new Intent(getActivity(), PersonageActivity.class));
                break;
            case R.id.rl_settings:
                startActivity(new Intent(getActivity(), SystemSettingsActivity.class));
                break;
            case R.id.rl_unit_settings:
                startActivity(new Intent(getActivity(), UnitSetActivity.class));
                break;
            case R.id.rl_personal_setting:
                startActivity(new Intent(getActivity(), PersonageActivity.class));
                break;
            case R.id.person_name:
                // Tapping the name edits it in place with a dialog instead of opening an activity.
                showRenameDialog();
                break;
            case R.id.rl_physiological:
                // The physiological pages need a connected device. The first-open flag chooses
                // between the setup screen and the main screen; with no connection, dialog code 1
                // explains why.
                if (isBleConnected) {
                    boolean isFirst = SPUtil.getInstance().getFirstOpenPhysiological();
                    if (isFirst) {
                        startActivity(new Intent(mContext, PhysiologicalSetting.class));
                    } else {
                        startActivity(new Intent(mContext, Physiological.class));
                    }
                } else {
                    showAlphaDismissDialog(1);
                }

                break;
            case R.id.rl_permissions:
                startActivity(new Intent(mContext, PermissionSettingsActivity.class));
                break;
            case R.id.rl_training_plan:
                // Opens goal setup when the database has no training stored, and the plan screen
                // once one exists.
                boolean has = UTESQLOperate.getInstance(mContext).trainingHasBeenSet();
                if (!has) {
                    startActivity(new Intent(mContext, TrainingGoalActivity.class));
                } else {
                    startActivity(new Intent(mContext, TrainingPlanActivity.class));
                }

                break;
            case R.id.rl_sport_goal:
                startActivity(new Intent(mContext, GoalActivity.class));
                break;
            case R.id.rl_weekly:
                startActivity(new Intent(mContext, FragmentWeekly.class));
                break;
            case R.id.rl_about:
                // Devices without Bluetooth LE get a toast instead of the About screen.
                if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(mContext, R.string.not_support_ble, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(mContext, AboutActivity.class));
                }
                break;

            case R.id.rl_help_center:
                // The help, feedback and user-guide entries all need the network; without it, each
                // shows dialog code 2.
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    accessHelpDocumentWeb();
                } else {
                    showAlphaDismissDialog(2);
                }
                break;
            case R.id.rl_feedback:
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    startActivity(new Intent(mContext, Feedback_Content_New.class));
                } else {
                    showAlphaDismissDialog(2);
                }
                break;
            case R.id.rl_third_party_program:
                startActivity(new Intent(mContext, ThirdPartyProgramActivity.class));
                break;
            case R.id.rl_user_guide:
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    startActivity(new Intent(getActivity(), UserGuideActivity.class));
                } else {
                    showAlphaDismissDialog(2);
                }
                break;
        }
    }


    /**
     * 访问帮助文档链接
     */
    private void accessHelpDocumentWeb() {
        startActivity(new Intent(mContext, HelpActivity.class));
    }

    /**
     * Creates and shows the dialog first, then sets its message on the builder according to the
     * code. Codes 42, 4, 18, 1 and 2 each pick a message; any other code shows the dialog with no
     * message set here. This file only passes 1 and 2.
     */
    private void showAlphaDismissDialog(int code) {
        CustomAutoQuitDialog.Builder customAlphaDismissDia = new CustomAutoQuitDialog.Builder(mContext);
        CustomAutoQuitDialog mDia = customAlphaDismissDia.create();
        mDia.show();
        switch (code) {
            case 42:
                customAlphaDismissDia.setMessage(StringUtil.getInstance().getStringResources(R.string.please_login));
                break;

            case 4:
                customAlphaDismissDia.setMessage(StringUtil.getInstance().getStringResources(R.string.syncing_in_background));
                break;

            case 18:
                customAlphaDismissDia.setMessage(StringUtil.getInstance().getStringResources(R.string.please_install) + " " + StringUtil.getInstance().getStringResources(R.string.wechat));
                break;

            case 1:
                // Code 1 tells apart a connection in progress (CONNECTION_STATUS of 1) from no
                // connection at all.
                customAlphaDismissDia.setMessage(GlobalVariable.CONNECTION_STATUS == 1 ? StringUtil.getInstance().getStringResources(R.string.YC_Dolen_connecting) : StringUtil.getInstance().getStringResources(R.string.have_not_connect_ble));
                break;

            case 2:
                customAlphaDismissDia.setMessage(StringUtil.getInstance().getStringResources(R.string.network_disable));
                break;

        }

    }

    /**
     * Hides the help-center row only when the bind status is 1 and the fourth capability flag is
     * true; every other combination shows it. It is public and also runs from onResume and from
     * onDataChanged.
     */
    public void updateCommonStatus() {
        if (SPUtil.getInstance().getBindDeviceStatus() == 1) {
            boolean isTodaySet_thd = GetFunctionList.isSupportFunction_Fourth(32768);
            if (isTodaySet_thd) {
                rl_help_center.setVisibility(View.GONE);
            } else {
                rl_help_center.setVisibility(View.VISIBLE);
            }
        } else {
            rl_help_center.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The confirm handler checks the watched text. Empty text shows a toast and leaves the dialog
     * open; otherwise it saves the name, updates the label, raises two global change flags and
     * dismisses. IS_CHANGE_INFO is later consumed by upLoadUserInfo in onPause.
     */
    private void showRenameDialog() {
        final CustomRenameDialog.Builder builder = new CustomRenameDialog.Builder(mContext, mTextWatcher);
        builder.setPositiveButton(StringUtil.getInstance().getStringResources(R.string.confirm),
                (dialog, which) -> {
                    if (new_name_text.equals("")) {
                        Toast.makeText(mContext, R.string.app_user_name_null, Toast.LENGTH_SHORT).show();
                    } else {
                        if (new_name_text.length() > 0) {
                            SPUtil.getInstance().setPersonageNicks(new_name_text);
                            person_name.setText(new_name_text);
                            GlobalVariable.IS_CHANGE_INFO = true;
                            GlobalVariable.IS_TMALL_NICK_CHANGE = true;// 发送天猫名字
                            dialog.dismiss();
                        }
                    }
                });

        builder.setNegativeButton(StringUtil.getInstance().getStringResources(R.string.cancel),
                (dialog, which) -> dialog.dismiss());

        // The dialog is shown before its title and initial name are set through the builder.
        builder.create().show();
        builder.setTittle(StringUtil.getInstance().getStringResources(R.string.personage_name));
        // Seeding with the stored nickname means that confirming without typing keeps the current
        // name instead of hitting the empty-name toast.
        new_name_text = SPUtil.getInstance().getPersonageNicks();
        builder.setNewName(new_name_text);
    }

    /**
     * Maps the stored age to a recommendation string: 17 or below, including zero or negative
     * values, gives the first; 18 to 64 gives the middle; 65 and up gives the last. For example,
     * 64 gives the middle text and 65 the last.
     */
    private String setAgeSport() {
        String sport_value;
        int age = SPUtil.getInstance().getPersonageAge();
        if (age <= 17) {
            sport_value = StringUtil.getInstance().getStringResources(R.string.age_sport_3_17);
        } else if (age > 64) {
            sport_value = StringUtil.getInstance().getStringResources(R.string.age_sport_65);
        } else {
            sport_value = StringUtil.getInstance().getStringResources(R.string.age_sport_18_64);
        }
        return sport_value;
    }

    /**
     * Replaces the process-wide StrictMode VM policy with one built from an empty builder. This
     * drops the file-URI exposure check that the platform turns on by default for apps targeting
     * API 24 or later.
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Each pause starts a new AsyncTask, so the profile upload runs off the main thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        new aysncTaskini().execute();
    }

    /************************** 强制更新和最新版本 ***************************/
    private final int UPDATE_NEW_VERSION_INFO_MSG = 0x01;
    /**
     * Message codes for mHandler: 0x01 is posted by the update callback and 0x02 by connectEvent.
     */
    private final int UPDATE_USER_GUIDE_STATUS_MSG = 0x02;
    /**
     * Registered with Updates in onCreateView. OnServerCallback only logs; OnUpdateCallBack copies
     * both version flags into globals and posts 0x01, so the badge change runs on the main looper
     * whatever thread calls back.
     */
    private OnServerCallbackListener serverCallbackListener = new OnServerCallbackListener() {

        @Override
        public void OnServerCallback(int result, String forceUpdate) {
            LogUpdate.i("我的界面 收到回调 status=" + result + ",forceupdate=" + forceUpdate);
        }

        @Override
        public void OnUpdateCallBack(boolean apk_has_new_version, boolean ble_has_new_version, boolean ble_connected) {
            // The logged connection value comes from SPUtil, not from the ble_connected parameter.
            LogUpdate.i("我的界面 收到回调 apkHasNewVersion=" + apk_has_new_version + ",bleHasNewVersion=" + ble_has_new_version + ",ble_connected=" + SPUtil.getInstance().getBleConnectStatus());
            if (apk_has_new_version) {
                GlobalVariable.IS_APK_HAS_NEW_VERSION = true;
            } else {
                GlobalVariable.IS_APK_HAS_NEW_VERSION = false;
            }
            if (ble_has_new_version) {
                GlobalVariable.IS_BLE_HAS_NEW_VERSION = true;
            } else {
                GlobalVariable.IS_BLE_HAS_NEW_VERSION = false;
            }
            mHandler.sendEmptyMessage(UPDATE_NEW_VERSION_INFO_MSG);
        }
    };

    /**
     * Bound to the main looper, so both message paths touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NEW_VERSION_INFO_MSG:
                    // 显示是否有新版本信息
                    if (isAdded()) {
                        if (GlobalVariable.IS_APK_HAS_NEW_VERSION) {
                            iv_has_new_version_apk.setVisibility(View.VISIBLE);
                        } else {
                            iv_has_new_version_apk.setVisibility(View.GONE);
                        }
                    }
                    break;
                case UPDATE_USER_GUIDE_STATUS_MSG:
                    updateUserGuideStatus();
                    break;
            }
        }
    };

    /**
     * Only doInBackground does work; the returned "0" is not used by onPostExecute.
     */
    private class aysncTaskini extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            upLoadUserInfo();
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 上传个人信息
     */
    private void upLoadUserInfo() {
        // Uploads only when logged in, with a pending change and network available. The change
        // flag is cleared only after setInfo, so a rename made offline stays pending and is sent
        // on a later pause that has network.
        if (SPUtil.getInstance().isLogin()) {
            if (GlobalVariable.IS_CHANGE_INFO) {
                NetworkUtils mNetworkUtils = NetworkUtils.getInstance(mContext);
                if (mNetworkUtils.isNetworkAvailable()) {
                    SettingInfo.getInstance(mContext).setInfo();
                    GlobalVariable.IS_CHANGE_INFO = false;
                }
            }
        }
    }


    /**
     * The confirm handler takes the wheel's count as a string, stores it as today's target,
     * updates the label and broadcasts TADAY_TASK_CHANGE_ACTION. If a device is connected, it
     * either writes the parameters right away (SYNC_CLICK_ENABLE true) or queues command index 3
     * to be sent later. For example, a count of 10000 is saved as "10000".
     */
    private void showCountSetDialog(CountSetInfo countSetInfo) {
        final CountSetDialog.Builder builder = new CountSetDialog.Builder(mContext);

        builder.setConfirmButton((dialog, which) -> {
            String targetStr = String.valueOf(builder.getCurrentInfo().getCount());
            SPUtil.getInstance().setTodayStepsTarget(targetStr);
            sport_goals_value.setText(targetStr + " " + StringUtil.getInstance().getStringResources(R.string.step_unit));
            mContext.sendBroadcast(new Intent(GlobalVariable.TADAY_TASK_CHANGE_ACTION));
            if (SPUtil.getInstance().getBleConnectStatus()) {
                if (GlobalVariable.SYNC_CLICK_ENABLE) {
                    WriteCommandToBLE.getInstance(mContext).sendStepLenAndWeightToBLE(true);
                } else {
                    SyncParameterUtils.getInstance(mContext).addCommandIndex(3, true);
                }
            }
            isTaskDialogShow = false;
            dialog.dismiss();
        });

        builder.setCancelButton((dialog, which) -> {
            isTaskDialogShow = false;
            dialog.dismiss();
        });

        builder.setOnCancelListener(dialog -> isTaskDialogShow = false);

        // The flag is raised before show, and each closing path clears it again.
        isTaskDialogShow = true;
        builder.create().show();
        // The wheel is filled after the dialog is shown, using the age-bracket text from
        // setAgeSport and the caller's info.
        builder.initWheelWiew(setAgeSport(), countSetInfo);

    }

    /**
     * Sizes a GridView to fit its content by measuring one item per row and assuming three
     * columns. For example, 7 items measure indices 0, 3 and 6, giving three rows. With no adapter
     * it returns with the height unchanged; with zero items the height becomes 0.
     */
    public static void setListViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        //每三项取一项计算高度
        for (int i = 0; i < listAdapter.getCount(); i = i + 3) { // listAdapter.getCount()返回数据项的数目
            // MeasureSpec value 0 is UNSPECIFIED, so each item is measured at its natural size.
            View listItem = listAdapter.getView(i, null, gridView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Unregisters so that the next onCreateView can register again and events stop reaching views
     * of the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Ignores null events and acts only on changePos 0, by re-evaluating the help-center row. With
     * no thread mode given, EventBus calls this on the posting thread.
     */
    @Subscribe
    public void onDataChanged(SportItemChanged event) {
        if (event == null) return;
        switch (event.changePos) {
            default:
                break;
            case 0:
                updateCommonStatus();
                break;

        }

    }

    /**
     * Unlike onDataChanged, this posts to mHandler instead of touching views directly, so
     * updateUserGuideStatus runs on the main thread whatever thread the event was posted on.
     */
    @Subscribe
    public void connectEvent(WatchChanged event) {
        LogUtils.i("connectEvent " + event.changePos);
        if (event.changePos == WatchChanged.connected || event.changePos == WatchChanged.disconnected) {
            //手表连接状态变化
            mHandler.sendEmptyMessage(UPDATE_USER_GUIDE_STATUS_MSG);
        }

    }

    /**
     * Reads the project check and the live connection status each time. It is called from
     * updateSupportFunction and from mHandler after connect or disconnect events.
     */
    public void updateUserGuideStatus() {
        boolean isRealFit = ProjectNoUtil.isRealFitProject();
        LogUtils.i("isRealFit=" + isRealFit + "," + SPUtil.getInstance().getBleConnectStatus());
        // The user guide entry shows only while both checks pass, so a later connect brings it
        // back.
        if (isRealFit && SPUtil.getInstance().getBleConnectStatus()) {
            LogUtils.i("VIS");
            rl_user_guide.setVisibility(View.VISIBLE);
        } else {
            LogUtils.i("GONE");
            rl_user_guide.setVisibility(View.GONE);
        }
    }


    /*****************背景处理************************************/
    private BlurHandler mBlurHandler;
    /**
     * srcBitmap is the input and destBitmap the output of BlurThread; BlurHandler reads destBitmap
     * when it sets the background.
     */
    private Bitmap srcBitmap;
    private Bitmap destBitmap;

    /**
     * Copies the srcBitmap reference into destBitmap, then, if the fragment is still added, asks
     * mBlurHandler to apply it. mBlurHandler must be assigned before the thread starts.
     */
    class BlurThread extends Thread {
        @Override
        public void run() {
            super.run();

            destBitmap = srcBitmap;

            if (isAdded()) {
                mBlurHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Static, holding the fragment only weakly, so pending messages do not keep a destroyed
     * fragment alive; a cleared reference makes the message a no-op.
     */
    static class BlurHandler extends Handler {

        private final WeakReference<FragmentMine> weakReference;

        public BlurHandler(FragmentMine fragmentMine) {
            this.weakReference = new WeakReference<>(fragmentMine);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentMine fragmentMine = weakReference.get();
            if (null != fragmentMine) {
                // API 16 and later use setBackground; older versions fall back to
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragmentMine.ll_main.setBackground(new BitmapDrawable(fragmentMine.getResources(), fragmentMine.destBitmap));
                } else {
                    fragmentMine.ll_main.setBackgroundDrawable(new BitmapDrawable(fragmentMine.getResources(), fragmentMine.destBitmap));
                }
            }
        }
    }


}
