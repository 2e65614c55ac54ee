/*
 * Runs the launch screen: it shows a splash image, asks for privacy consent when the server offers
 * a new protocol version, starts the push, login and analytics SDKs, then routes to a guide
 * carousel, a timed ad or straight into MainActivity. Control passes through chained callbacks:
 * startPrivacyDialog either shows the consent dialog or calls the listener built in goSplash. That
 * listener runs Initer.init, checks for updates and picks the guide, the ad or the main screen. A
 * static m_isFirst flag, a guide flag stored per app version and the permission callbacks decide
 * which screen appears.
 */
package com.calledor.consultant;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.meldara.support.permission.PmManager;
import com.google.gson.Gson;
import com.sina.weibo.sdk.web.WebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.calledor.consultant.api.SystemApi;
import com.calledor.consultant.api.WeixinApi;
import com.calledor.consultant.net.AgreementDetailEntity;
import com.calledor.consultant.server.HomePageInfo;
import com.calledor.consultant.ui.Banner;
import com.calledor.consultant.ui.Notify;
import com.calledor.consultant.util.Constant;
import com.calledor.consultant.util.DensityUtil;
import com.calledor.consultant.util.FinishListener;
import com.calledor.consultant.util.Image;
import com.calledor.consultant.util.Initer;
import com.calledor.consultant.util.Network;
import com.calledor.consultant.util.Store;
import com.calledor.consultant.util.SystemInfo;
import com.calledor.consultant.util.Timer;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the phone-state permission result, granted or
 * denied, leads to the guide screen.
 */
public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Closes the splash without opening MainActivity; called when checkUpdate reports a forced
     * update or a confirmed normal one.
     */
    final void exit() {
        finish();
    }

    // Guide
    final void goNext(boolean withLogin) {
        // The routes into MainActivity all end here. withLogin travels as the string "1" or "0",
        // and a jump URL left in Initer by an ad click is forwarded once as nextUrl and then
        // cleared so a later launch does not reuse it.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("url", "/");
        i.putExtra("withLogin", withLogin ? "1" : "0");
        Object url = Initer.getInitingInfo();
        if (url != null) {
            i.putExtra("nextUrl", (String)url);
            Initer.clearInitingInfo();
        }
        startActivity(i);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }
    final void goGuide() {
        // Replaces the whole content view with a Banner over three bundled guide images; skip
        // enters the app without login, and the login button sets withLogin.
        final Banner banner = new Banner(this);
        List<String> assets = new ArrayList<>();
        assets.add("file:///android_asset/guide1.jpg");
        assets.add("file:///android_asset/guide2.jpg");
        assets.add("file:///android_asset/guide3.jpg");
        banner.setOnClickListener(new Banner.OnClickListener() {
            @Override
            public void onSkipClick() {
                goNext(false);
            }

            @Override
            public void onLoginClick() {
                goNext(true);
            }
        });
        banner.setData(assets);
        setContentView(banner);
    }
    /**
     * Static, so it lives for the process rather than for one activity. It turns false only after
     * an update check passes without a blocking update, and from then on any new SplashActivity
     * goes straight to goNext; a blocking update sets it true again.
     */
    static boolean m_isFirst = true;
    final void goAdv() {
        // With no setting or no ad image configured, the flow goes straight to the main screen.
        // Otherwise the image is first fetched into a local cache, so the ad is shown only once it
        // is available.
        final HomePageInfo.Setting setting = HomePageInfo.getSetting();
        if (setting == null || setting.m_advSetting.m_image.isEmpty()){
            goNext(false);
        } else {
            final ImageView imageView = findViewById(R.id.splash_image);
            final TextView skipBtn = findViewById(R.id.skip);
            Image.getCacheFromUrlAsync(this, setting.m_advSetting.m_image, new FinishListener<String>() {
                public void onFinish(int code, String message, final String data) {
                    // Any non-zero code from the cache fetch skips the ad entirely.
                    if (code == 0) {
                        // Go jump url.
                        if (!setting.m_advSetting.m_url.isEmpty()) {
                            // The URL is only parked in Initer here; goNext picks it up and hands
                            // it to MainActivity as nextUrl.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Initer.setInitingInfo(setting.m_advSetting.m_url);
                                    goNext(false);
                                }
                            });
                        }
                        skipBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goNext(false);
                            }
                        });

                        // A server duration of zero or less keeps the field's default of 3
                        // seconds.
                        if (setting.m_advSetting.m_duration > 0) {
                            duration = setting.m_advSetting.m_duration;
                        }
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.8f);    //参数：透明度由1.0到0.8(1.0为不透明，0.0为全透明)
                        alphaAnimation.setDuration(500);  //设置动画执行时间
                        alphaAnimation.setFillAfter(true);  //设置保持透明状态（若不设置，动画播放完后会回到最初状态）
                        imageView.startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Because fillAfter leaves the view at 0.8 alpha, the ad loaded
                                // into this same view is shown at that alpha too.
                                Glide.with(SplashActivity.this).load(data).into(imageView);
                                skipBtn.setText("跳过" + duration);
                                skipBtn.setVisibility(View.VISIBLE);
                                // Counts down by one each second and re-arms itself by passing
                                // this. With duration 3 the button shows 3, then 2, then 1, and
                                // the third tick reaches 0 and calls goNext, about three seconds
                                // after the fade ends.
                                FinishListener<Object> fs = new FinishListener<Object>() {
                                    @Override
                                    public void onFinish(int code, String message, Object obj) {
                                        duration--;
                                        if (duration > 0) {
                                            skipBtn.setText("跳过" + duration);
                                            Timer.sleepNoDestroy(SplashActivity.this, 1000, this);
                                        } else {
                                            goNext(false);
                                        }
                                    }
                                };
                                Timer.sleepNoDestroy(SplashActivity.this, 1000, fs);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    } else {
                        goNext(false);
                    }
                }
            });
        }
    }
    /**
     * Seconds of ad countdown; goAdv may overwrite it from the server setting, and the countdown
     * decrements it in place.
     */
    private int duration = 3;
    /**
     * Set only in showPrivacyDialog; agreePrivacy and disAgreePrivacy, reachable only from its
     * buttons, cancel it.
     */
    private AlertDialog dialog = null;
    /**
     * Continuation that runs once consent is settled; assigned in goSplash before
     * startPrivacyDialog, because both startPrivacyDialog's callback and agreePrivacy invoke it.
     */
    private PrivacyFinishListener listener;
    private void goSplash() {
        // The splash layout must be set first, because goAdv later looks up splash_image and skip
        // in this same layout.
        setContentView(R.layout.activity_splash);
        ImageView imageView = findViewById(R.id.splash_image);
        imageView.setBackgroundColor(Color.WHITE);
        Glide.with(this).load(R.mipmap.splash).into(imageView);
        // Defined here but run only after the privacy step, so Initer.init and the update check
        // never start before consent is settled.
        listener = new PrivacyFinishListener() {
            public void onFinish() {
                Initer.init(SplashActivity.this, new FinishListener<Initer.InitResult>() {
                    @Override
                    public void onFinish(final int code, String message, final Initer.InitResult initInfo) {
                        // Only the first pass in this process checks for updates; later passes go
                        // straight to goNext.
                        if (m_isFirst) {
                            new SystemApi(SplashActivity.this).checkUpdate(new FinishListener<SystemApi.CheckUpdateInfo>() {
                                @Override
                                public void onFinish(int code, String message, SystemApi.CheckUpdateInfo data) {
                                    // This Activity is Launch Actibity.
                                    Store.set(SplashActivity.this, Constant.STORE_ORIGIN_LAUNCH_ACTIVITY, getComponentName().getClassName());
                                    // A forced update, or a normal update the user confirmed,
                                    // closes the splash and leaves m_isFirst true so the next
                                    // launch checks again. Any other result, including a failed
                                    // check, continues into the app.
                                    if ((code == 0 && data.getType() == Constant.SERVER_UPDATE_FORCE) ||
                                            (code == 0 && data.getType() == Constant.SERVER_UPDATE_NORMAL && data.getIsConfirm())) {
                                        m_isFirst = true;
                                        exit();
                                    } else {
                                        m_isFirst = false;
                                        // The guide flag is keyed by versionName, so each new app
                                        // version shows the guide once again; if the package
                                        // lookup fails, the key is built with an empty version.
                                        String version = "";
                                        try {
                                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                            version = packageInfo.versionName;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Go to Index or White state.
                                        final String hasGuide = Store.get(SplashActivity.this, Constant.STORE_HASGUIDE + "_" + version);
                                        final String ver = version;
                                        // When isWhiteUser is true and the guide has not yet been
                                        // seen, phone-state permission is requested first. goGuide
                                        // runs here only if the permission is already granted;
                                        // otherwise the permission callbacks open the guide.
                                        if (isWhiteUser() && hasGuide.isEmpty()) {
                                            // The flag is stored before the guide appears, so a
                                            // guide interrupted now is not shown again for this
                                            // version.
                                            Store.set(SplashActivity.this, Constant.STORE_HASGUIDE + "_" + ver, "true");
                                            requestReadPhoneState(SplashActivity.this, new FinishListener<Object>() {
                                                @Override
                                                public void onFinish(int code, String message, Object obj) {
                                                    if (code == 0) {
                                                        goGuide();
                                                    }
                                                }
                                            });
                                        } else {
                                            // Other users get a one-second pause on the splash
                                            // before the first-run guide or the ad.
                                            Timer.sleepNoDestroy(SplashActivity.this, 1000, new FinishListener<Object>() {
                                                @Override
                                                public void onFinish(int code, String message, Object obj) {
                                                    if (hasGuide.isEmpty()) {
                                                        Store.set(SplashActivity.this, Constant.STORE_HASGUIDE + "_" + ver, "true");
                                                        goGuide();
                                                    } else {
                                                        goAdv();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        } else {
                            goNext(false);
                        }
                    }                });
            }
        };
        startPrivacyDialog();
    }

    /**
     * Reads the consent flag that agreePrivacy writes. Only the exact value "1" counts as agreed,
     * and a missing value reads as not agreed.
     */
    public static    boolean isAgreePrivacy(){
        String privacy = Store.get(MainApplication.getApplication(),Constant.APP_PRIVICY_STATE);
        if (privacy.isEmpty() || !privacy.equals("1"))
            return false;
        return true;
    }
    /**
     * Reports through listener with code 0 and the parsed bean on success. A non-zero ret is
     * passed on with the server's message, and local failures use 9997 (unparsable body), 9998
     * (empty or missing body) and 9999 (request could not be issued). Every failure passes null
     * data.
     */
    private void getUserProtocol(Context mContext,final FinishListener<AgreementDetailEntity.ResponseBean> listener){
        String url =  ("https://www.company.example/Appbase/getLatestUserProtocol");
        try{
            // Network's own code and message are only logged; the result is judged by the body
            // alone.
            Network.getAsync(mContext, url, null, (code, message, data) -> {
                Log.e("UserProtocol","code="+code+", message="+message);
                if (data != null && !data.isEmpty()) {
                    try {
                        Gson g = new Gson();
                        AgreementDetailEntity.ResponseBean entity = g.fromJson(data, AgreementDetailEntity.ResponseBean.class);
                        if (entity.getRet() == 0){
                            listener.onFinish(0, "获取数据成功", entity);
                        }else{
                            listener.onFinish(entity.getRet(), entity.getErrorMsg(), null);
                        }
                    } catch (Exception e) {
                        Log.e(SplashActivity.class.getSimpleName(),e.getLocalizedMessage());
                        listener.onFinish(9997, "获取数据失败", null);
                    }
                } else {
                    listener.onFinish(9998, "获取数据失败", null);
                }
            });
        }catch (Exception e){
            Log.e(SplashActivity.class.getSimpleName(),e.getLocalizedMessage());
            listener.onFinish(9999, "获取数据失败", null);
        }
    }

    private void startPrivacyDialog() {
        // The dialog appears only when the fetch succeeded with a non-empty versionId and protocol
        // list, and that versionId differs from the one stored at the last consent. In every other
        // case, including a failed fetch, the SDKs start and the flow continues without asking.
        getUserProtocol(this, (code, message, data) -> {
            String sharedPreferencesVersionId = Store.get(MainApplication.getApplication(), Constant.USER_PROTOCOL_VERSION);
            if (code == 0 && data != null && !TextUtils.isEmpty(data.data.getVersionId()) && data.data.getProtocolList().size() != 0 && !TextUtils.equals(sharedPreferencesVersionId, data.data.getVersionId())){
                    showPrivacyDialog(data.data.getVersionId(), data.data.getProtocolList());
            }else {
                initSDK(this);
                listener.onFinish();
            }
        });

    }


    private void showPrivacyDialog(String versionId, ArrayList<AgreementDetailEntity.ResponseBean.AgreementDetail> list) {
        // The custom layout is installed on the dialog's window after show, not through the
        // builder.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Not cancelable, so Back or an outside tap cannot close it; only the two buttons lead on.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.view_privacy);

        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces the window's existing flags with only FLAG_DIM_BEHIND, which
        // with dimAmount 0.5 darkens the splash behind the dialog by half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        TextView tv1 = window.findViewById(R.id.tv_1);
        TextView cancel = window.findViewById(R.id.tv_cancel);
        TextView agree = window.findViewById(R.id.tv_agree);


        cancel.setOnClickListener(view -> disAgreePrivacy());

        agree.setOnClickListener(view -> {
            agreePrivacy(versionId);
        });

        // The protocol links follow this text, joined by the separator: for two protocols A and B,
        // the text ends in 《A》、《B》.
        String text = "亲爱的用户，为了您能更好的使用" + SystemInfo.getAppName(this) + "相关服务，我们会根据协议内容收集和使用您的个人信息。我们非常重视您的个人信息和隐私保护，您在使用" + SystemInfo.getAppName(this) + "的产品或服务前，请务必认真阅读并充分理解相关平台规则及用户隐私条款（亦可在“我的>设置>隐私条款”中查找并阅读）。 请您点击查看";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);

        for (int i = 0; i < list.size(); i++) {
            AgreementDetailEntity.ResponseBean.AgreementDetail agreementDetail = list.get(i);
            String privacyText = "《" + agreementDetail.getProtocolName() + "》";
            SpannableStringBuilder privacyBuilder = new SpannableStringBuilder();
            privacyBuilder.append(privacyText);
            // start and end cover the whole bracketed name: for a four-character name the text is
            // six characters long, start is 0 and end is 6.
            int start = privacyText.indexOf("《");
            int end = privacyText.indexOf("》")+1;
            privacyBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Tries one specific browser package first, then any app that handles the URI,
                    // then the in-app WebActivity; each step runs only when the previous
                    // startActivity throws.
                    String url = agreementDetail.getProtocol();
                    Uri uri = Uri.parse(url);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage("com.android.browser").setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                            startActivity(intent);
                        } catch (Exception e1) {
                            Intent it = new Intent(SplashActivity.this, WebActivity.class);
                            it.putExtra("url", url);
                            startActivity(it);
                        }
                    }
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorPrivicy));
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
            if (i != 0) {
                builder.append("、"); // 拼接间隔号
            }
            builder.append(privacyBuilder);
        }

        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        tv1.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void agreePrivacy(String versionId) {
        // Storing the accepted versionId keeps the same version from being asked again. The state
        // flag feeds isAgreePrivacy, then the SDKs start and the flow continues. When isWhiteUser
        // is true, phone-state permission is also requested, and its outcome reaches
        // onPermissionsGranted or onPermissionsDenied.
        Store.set(this, Constant.USER_PROTOCOL_VERSION,versionId);
        Store.set(this,Constant.APP_PRIVICY_STATE,"1");
        dialog.cancel();
        initSDK(this);
        listener.onFinish();
        if (isWhiteUser()) {
            requestReadPhoneState(this, new FinishListener<Object>() {
                @Override
                public void onFinish(int code, String message, Object obj) {
                }
            });
        }
    }

    /**
     * Request code that ties BrowseActivity's result back to onActivityResult.
     */
    private static final int BROWSE_ACTIVITY_RESULT = 10001;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from BrowseActivity with RESULT_OK fetches the protocol again and shows the
        // dialog if it is still needed; other results leave the splash without a dialog.
        if (requestCode == BROWSE_ACTIVITY_RESULT && resultCode == Activity.RESULT_OK) {
            startPrivacyDialog();
        }
    }

    private void disAgreePrivacy() {
        // Declining does not exit: the dialog closes and BrowseActivity opens for a result.
        dialog.cancel();
        Intent i = new Intent(this, BrowseActivity.class);
        startActivityForResult(i, BROWSE_ACTIVITY_RESULT);
    }

    public static void initSDK(Context context) {
        // Within this class it runs once the privacy step is settled, always just before
        // listener.onFinish.
        startJPush(context);
        Notify.init(context);
        DensityUtil.init(context);
        WeixinApi.initWxSdk(context);
        //初始化友盟
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private static void startJPush(Context context) {
        //极光推送
        JPushInterface.setDebugMode(false);
        //极光一键登录
        JVerificationInterface.setDebugMode(false);
        // 收集设备唯一识别码，用于消息推送
        JCollectionAuth.setAuth(context, true);
        //极光家族配置 退出n天后，是否允许极光推送SDK 拉活
        JCollectionAuth.enableAutoWakeup(context, false);
        JPushInterface.init(context);
        //初始化一键登录
        JVerificationInterface.init(context, (code, message) -> {
            Log.e("JVerification", "code = " + code + " msg = " + message);
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before any layout is set; the override below skips the request on
        // API 26.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        goSplash();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics and push sessions are paired with the calls in onPause.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // No orientation is set on API 26.
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    interface PrivacyFinishListener {
        void onFinish();
    }


    // 根据服务端配置的比例及本机IP末段决定是否为灰度用户
    final boolean isWhiteUser() {
        // No setting means the device is not selected. A rate of 0 or less excludes every device
        // and 100 or more includes every device, without reading the IP.
        final HomePageInfo.Setting setting = HomePageInfo.getSetting();
        if (setting == null) {
            return false;
        }
        if (setting.m_phoneStateRate <= 0) {
            return false;
        } else if (setting.m_phoneStateRate >= 100) {
            return true;
        }

        String id = SystemInfo.getIPAddress(this);
        Log.d(SplashActivity.class.getSimpleName(), id + "__" + setting.m_phoneStateRate);
        // With no IP address, the device counts as selected.
        if (id == null || id.isEmpty()) {
            return true;
        } else {
            String[] bits = id.split("\\.");
            // 255 is the fallback when the last part is not a number; it maps to 100 % 100 = 0,
            // which passes any positive rate.
            int value = 255;
            try {
                value = Integer.parseInt(bits[bits.length - 1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(SplashActivity.class.getSimpleName(), value/(255.0f)*100.0f%100.0f + "---" + value/(255.0f)*100.0f + "---" + value + "---" + bits[bits.length - 1]);
            // Scales the last octet to the range 0 to 100: octet 51 gives 51/255*100 = 20, which
            // is selected when the rate is 20 or more, while octet 255 gives 100, which the modulo
            // turns into 0.
            return value/(255.0f)*100.0f%100.0f <= setting.m_phoneStateRate;
        }
    }

    final void requestReadPhoneState(Activity activity, final FinishListener<Object> listener) {
        // Code 1 means a system prompt was started, and the real outcome arrives later in
        // onPermissionsGranted or onPermissionsDenied. Code 0 means the permission is already
        // granted, or EasyPermissions threw, in which case the caller proceeds as if it were
        // granted.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        try{
            if (!EasyPermissions.hasPermissions(activity, perms)) {
                EasyPermissions.requestPermissions(activity, "需要获取设备状态的权限", Constant.INTENT_REQUEST_READ_PHONE_STATE, perms);
                listener.onFinish(1, "", null);
            } else {
                listener.onFinish(0, "", null);
            }
        }catch (Throwable e){
            Log.d("AdStatistics", "EasyPermissions exec err"+e.toString());
            listener.onFinish(0, "", null);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(SplashActivity.class.getSimpleName(), "onRequestPermissionsResult requestCode:" + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to this activity's onPermissionsGranted or
        // onPermissionsDenied; PmManager also receives every result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        PmManager.Companion.single().permissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(SplashActivity.class.getSimpleName(), "onPermissionsGranted requestCode:" + requestCode);
        // A granted phone-state request ends in the guide.
        if (requestCode == Constant.INTENT_REQUEST_READ_PHONE_STATE) {
            goGuide();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(SplashActivity.class.getSimpleName(), "onPermissionsDenied requestCode:" + requestCode);
        // A refusal also opens the guide, so the permission is not needed to enter the app.
        if (requestCode == Constant.INTENT_REQUEST_READ_PHONE_STATE) {
            goGuide();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
