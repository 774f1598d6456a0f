/*
 * Shows a full-width bottom dialog for sharing an item to WeChat friends or the WeChat timeline,
 * or for opening a QR-code screen, using the text, link and image held in SdShareData. The
 * constructors store the context, the data and the IWXAPI handle, then prepare a spinner. Either
 * showDialog builds the dialog, and every button routes to onClick. A WeChat share first loads the
 * share image with Picasso while the spinner shows. On success sendWeChatWebpage builds a webpage
 * message with a 150x150 thumbnail and sends it through the API.
 */
package com.raldator.android.askway.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.GenerationQRCodeActivity;
import com.raldator.android.askway.model.SdShareData;
import com.raldator.android.askway.utils.BitmapUtils;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.LogUtils;
import com.raldator.android.askway.wxapi.WXEntryActivity;

@SuppressWarnings("FieldCanBeLocal")
public class ShowShareFriendDialog implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private SdShareData sdShareData;
    /**
     * Image path passed to GenerationQRCodeActivity; only the three-argument showDialog sets it.
     */
    public String picPath;
    private IWXAPI api;
    /**
     * Action string that is copied to WXEntryActivity.DYNAMICACTION just before each WeChat
     * request.
     */
    private String WECHAT_ACTION;
    private ProgressDialog progressDialog;
    /**
     * Holds a strong reference to the current Picasso target. Picasso keeps targets only weakly,
     * and an unreferenced target could be collected before the image arrives.
     */
    private Target target;
    /**
     * A value of 1 hides the QR-code button; any other value shows it.
     */
    public int hideMyScan;

    /**
     * 弹出分享小弹窗
     *
     * @param context     上下文
     * @param sdShareData sdShareData
     */
    public ShowShareFriendDialog(Context context, SdShareData sdShareData, IWXAPI api) {

        this.context = context;
        this.sdShareData = sdShareData;
        this.api = api;
        Log.e("shareurl:", sdShareData.getShareUrl() + " shareimage:" + sdShareData.getShareImage());
        // Both constructors end by calling setupview, so progressDialog exists before any share
        // button can use it.
        setupview();
    }

    /**
     * Same as the three-argument constructor, but it also sets hideMyScan, which the one-argument
     * showDialog then uses as it stands.
     */
    public ShowShareFriendDialog(Context context, SdShareData sdShareData, IWXAPI api, int hideScan) {
        hideMyScan = hideScan;
        this.context = context;
        this.sdShareData = sdShareData;
        this.api = api;
        Log.e("shareurl:", sdShareData.getShareUrl() + " shareimage:" + sdShareData.getShareImage());
        setupview();
    }

    /**
     * Overwrites hideMyScan with hideScan, then builds and shows the same dialog as
     * showDialog(String). picPath is stored only after the dialog is shown, ready for a later
     * QR-code tap.
     */
    public void showDialog(String wechatAction, String picPath, int hideScan) {
        hideMyScan = hideScan;
        this.WECHAT_ACTION = wechatAction;
        LogUtils.d(sdShareData.toString());
        // LayoutInflater是一个管理View的服务。简单来说，凡是存放在res/layout目录下的XML布局文件，
        // 都必须经过LayoutInflater服务的inflate()方法，才能成为一个真正的View。
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);

        TextView txtShareTitle = (TextView) view.findViewById(R.id.txt_share_title);
        TextView txtShareHint = (TextView) view.findViewById(R.id.txt_share_hint);
        // The test matches the exact text "0.0": that value shows the no-money title and hides the
        // hint. Any other text, such as "0" or "1.5", fills both format strings with the amount,
        // and the hint with the invite rate as well.
        if (sdShareData.getShareGainMoney().equals("0.0")) {
            txtShareTitle.setText(context.getResources().getString(R.string.shareGainNoMoney));
            txtShareTitle.setTextColor(context.getResources().getColor(R.color.home_tablayout_text));
            txtShareHint.setVisibility(View.GONE);
        } else {
            txtShareTitle.setText(String.format(context.getResources().getString(R.string.shareGainMoney), sdShareData.getShareGainMoney()));
            txtShareHint.setText(String.format(context.getResources().getString(R.string.shareGainMoney_hint), sdShareData.getShareInviteRate(), sdShareData.getShareGainMoney()));
            txtShareTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
            txtShareHint.setVisibility(View.VISIBLE);
        }

        TextView txtWechatFriendCircle = (TextView) view.findViewById(R.id.txt_wechat_friend_circle);
        txtWechatFriendCircle.setOnClickListener(this);
        TextView txtWechatFriends = (TextView) view.findViewById(R.id.txt_wechat_friends);
        txtWechatFriends.setOnClickListener(this);
        TextView txtGeneratingQRCode = (TextView) view.findViewById(R.id.txt_generating_qr_code);
        txtGeneratingQRCode.setOnClickListener(this);
        // hideMyScan comes from the four-argument constructor or the hideScan argument; 1 hides
        // the QR-code entry.
        if (hideMyScan == 1) {
            txtGeneratingQRCode.setVisibility(View.GONE);
        }
        TextView txtShareBack = (TextView) view.findViewById(R.id.txt_share_back);
        txtShareBack.setOnClickListener(this);

        // A new Dialog is built on every call, and the dialog field then points to it, so onClick
        // dismisses the latest one.
        dialog = new Dialog(context, R.style.DialogTheme);


        //将布局设置给Dialog
        dialog.setContentView(view);
//        设置Dialog从窗体底部弹出
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogAnimationStyle);  //设置窗口弹出动画
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度设置为屏幕宽度
//        将属性设置给窗体
        dialogWindow.setAttributes(p);

        dialog.show();
        this.picPath = picPath;
    }

    /**
     * Builds the same dialog without touching picPath or hideMyScan, so both keep the values from
     * the constructor or an earlier call.
     */
    public void showDialog(String wechatAction) {
        this.WECHAT_ACTION = wechatAction;
        LogUtils.d(sdShareData.toString());
        // LayoutInflater是一个管理View的服务。简单来说，凡是存放在res/layout目录下的XML布局文件，
        // 都必须经过LayoutInflater服务的inflate()方法，才能成为一个真正的View。
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);

        TextView txtShareTitle = (TextView) view.findViewById(R.id.txt_share_title);
        TextView txtShareHint = (TextView) view.findViewById(R.id.txt_share_hint);
        if (sdShareData.getShareGainMoney().equals("0.0")) {
            txtShareTitle.setText(context.getResources().getString(R.string.shareGainNoMoney));
            txtShareTitle.setTextColor(context.getResources().getColor(R.color.home_tablayout_text));
            txtShareHint.setVisibility(View.GONE);
        } else {
            txtShareTitle.setText(String.format(context.getResources().getString(R.string.shareGainMoney), sdShareData.getShareGainMoney()));
            txtShareHint.setText(String.format(context.getResources().getString(R.string.shareGainMoney_hint), sdShareData.getShareInviteRate(), sdShareData.getShareGainMoney()));
            txtShareTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
            txtShareHint.setVisibility(View.VISIBLE);
        }

        TextView txtWechatFriendCircle = (TextView) view.findViewById(R.id.txt_wechat_friend_circle);
        txtWechatFriendCircle.setOnClickListener(this);
        TextView txtWechatFriends = (TextView) view.findViewById(R.id.txt_wechat_friends);
        txtWechatFriends.setOnClickListener(this);
        TextView txtGeneratingQRCode = (TextView) view.findViewById(R.id.txt_generating_qr_code);
        txtGeneratingQRCode.setOnClickListener(this);
        if (hideMyScan == 1) {
            txtGeneratingQRCode.setVisibility(View.GONE);
        }
        TextView txtShareBack = (TextView) view.findViewById(R.id.txt_share_back);
        txtShareBack.setOnClickListener(this);

        dialog = new Dialog(context, R.style.DialogTheme);


        //将布局设置给Dialog
        dialog.setContentView(view);
//        设置Dialog从窗体底部弹出
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogAnimationStyle);  //设置窗口弹出动画
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度设置为屏幕宽度
//        将属性设置给窗体
        dialogWindow.setAttributes(p);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_wechat_friend_circle:
                // The image URL is extended with the suffix from CommonUtils.qiniuResize for 250
                // dp by 250 dp, converted to pixels. On load, the bitmap is shared to the timeline
                // scene and the spinner is dismissed.
                Picasso.with(context).load(sdShareData.getShareImage() + CommonUtils.qiniuResize(DensityUtil.dp2px(250), DensityUtil.dp2px(250))).into(target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        sendWeChatWebpage(bitmap, SendMessageToWX.Req.WXSceneTimeline);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On a failed load nothing is sent; the spinner closes and an
                        // unknown-error toast is shown.
                        progressDialog.dismiss();
                        Toast.makeText(context, context.getResources().getString(R.string.errcode_unknown), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        progressDialog.show();
                    }
                });
                // The share dialog closes right away; while the image loads, the spinner shown by
                // onPrepareLoad is the only visible feedback.
                dialog.dismiss();
                break;
            case R.id.txt_wechat_friends:
                // Same flow as the timeline branch, but the message goes to the chat-session
                // scene.
                Picasso.with(context).load(sdShareData.getShareImage() + CommonUtils.qiniuResize(DensityUtil.dp2px(250), DensityUtil.dp2px(250))).into(target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        sendWeChatWebpage(bitmap, SendMessageToWX.Req.WXSceneSession);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        progressDialog.dismiss();
                        Toast.makeText(context, context.getResources().getString(R.string.errcode_unknown), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        progressDialog.show();
                    }
                });
                dialog.dismiss();
                break;
            case R.id.txt_generating_qr_code:
                // Opens GenerationQRCodeActivity with picPath, which is null unless the
                // three-argument showDialog set it, and with the album id.
                dialog.dismiss();
                Intent intent = new Intent(context, GenerationQRCodeActivity.class);
                intent.putExtra("albumPath", picPath);
                intent.putExtra("albumId", sdShareData.getAlbumId());
                context.startActivity(intent);
                break;
            case R.id.txt_share_back:
                dialog.dismiss();
                break;
        }
    }

    //微信分享网页
    private void sendWeChatWebpage(Bitmap bitmap, int scene) {
        // Set before the request so that WXEntryActivity.DYNAMICACTION already holds this dialog's
        // action when the request goes out.
        WXEntryActivity.DYNAMICACTION = WECHAT_ACTION;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = sdShareData.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = sdShareData.getShareTitle();
        msg.description = sdShareData.getShareContent();
        // The thumbnail is scaled to 150x150 px with filtering and then converted to bytes for
        // msg.thumbData.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request gets a transaction made of a fixed prefix plus the current milliseconds, so
        // shares made in different milliseconds get distinct ids.
        req.transaction = buildTransaction("shangdaowenlu");
        req.message = msg;
        // scene is WXSceneTimeline or WXSceneSession, as passed from onClick.
        req.scene = scene;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond count; otherwise the count is appended, so type
        // "abc" at 12345 ms gives "abc12345".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void setupview() {
        // Spinner-style progress dialog with a fixed message; the Picasso targets show it while
        // the share image loads and dismiss it on success or failure.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在跳转到微信");
    }
}
