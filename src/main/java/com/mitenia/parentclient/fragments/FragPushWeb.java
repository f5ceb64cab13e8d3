/*
 * Lets the parent push a web link to the current toy: an address, a title, an open or closed state
 * and an optional picture. Typing an address enables the push button. Two views open a
 * camera-or-gallery chooser, and both write into sdcardTempFile. onActivityResult loads the chosen
 * picture into the preview and records it in path. The push button validates the form, then calls
 * the TCP service's setPushMsg. Addresses of 256 or more characters go through a short-link
 * request first. onEventMainThread clears the form and shows the outcome once a "web" share event
 * arrives.
 */
package com.mitenia.parentclient.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.RoundRectImageView;
import com.mitenia.tcp.ParentSetShareEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragPushWeb extends SubscriberFragment {
    private EditText webName;
    private EditText updateWebName;
    private RelativeLayout updateSuoluo;
    private RoundRectImageView bg;
    private RadioGroup isOpen;
    private RadioButton open;
    private RadioButton close;
    private Button webPush;
    private Button webBg;/*设置背景图片*/
    /**
     * Set to true only in onCreateView. It tells setUserVisibleHint that the views exist before it
     * touches the keyboard.
     */
    private boolean isVisible;
    /**
     * Picture file sent with the push as bytes, or null for no picture. It is set only after a
     * picked or cropped image decodes, and it is cleared on reset.
     */
    private File path=null;
    /**
     * Recreated on every chooser pick. The camera, the gallery and cropImage all write to it, so
     * onActivityResult reads the latest file.
     */
    private File sdcardTempFile; // 保存在sdcard的文件名
    /*图片处理*/
    private ImageLoader imageLoader;
    // 照相机
    private static final int CRPTURE_FROM_CAMERA = 101;
    // 相册
    private static final int CRPTURE_FROM_GALLERY = 100;

    /**
     * Builds the form and wires all listeners. Open is preselected, so an untouched radio group
     * pushes state 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.push_web_fragment, null);
        webName = (EditText) inflate.findViewById(R.id.web_name);
        updateWebName = (EditText) inflate.findViewById(R.id.web_update_name);
        webBg = (Button) inflate.findViewById(R.id.web_bg);
        updateSuoluo = (RelativeLayout) inflate.findViewById(R.id.update_suoluo);
        bg = (RoundRectImageView) inflate.findViewById(R.id.bg);
        bg.setBorderRadius(10);
        isOpen = (RadioGroup) inflate.findViewById(R.id.web_isOpen);
        open = (RadioButton) inflate.findViewById(R.id.web_open);
        close = (RadioButton) inflate.findViewById(R.id.web_close);
        // Default choice, which gives state 1 in the push handler.
        open.setChecked(true);
        webPush = (Button) inflate.findViewById(R.id.web_push);
        isVisible = true;
//设置推送按钮的状态，如果网址没有填写则为灰色，不能点击
        webName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state follows the raw length, so an address of only spaces still
                // enables it. The trimmed empty check in the push handler then rejects it.
                if(s.length()>0){
                    webPush.setBackgroundResource(R.drawable.parent_push_file_push_bg);
                    webPush.setEnabled(true);
                }else {
                    webPush.setBackgroundResource(R.drawable.parent_push_file_push_bg_hui);
                    webPush.setEnabled(false);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /*设置logo*/
        webBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index 0 starts the camera and index 1 starts the gallery picker.
                AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                    // 照相获取图片
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The millisecond timestamp gives each pick its own file name inside
                        // Constants.ICON_FOLDER.
                        sdcardTempFile =new File(Constants.ICON_FOLDER, "tmp_toy_icon_" + System.currentTimeMillis() + ".png");
                        if(which==0){
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri imageUri = Uri.fromFile(sdcardTempFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            // The camera writes the full image into the file, and the result then
                            // passes through cropImage.
                            startActivityForResult(intent, CRPTURE_FROM_CAMERA);
                            //相册获取图片
                        }else{
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            // Asks the picker to crop to a 6:5 aspect at 290 by 220, writing into
                            // the same temp file that the gallery branch of onActivityResult
                            // reads.
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                            intent.putExtra("crop", "true");
                            intent.putExtra("aspectX", 6);
                            intent.putExtra("aspectY", 5);
                            intent.putExtra("outputX", 290);
                            intent.putExtra("outputY", 220);
                            startActivityForResult(intent, CRPTURE_FROM_GALLERY);
                        }
                    }

                }).create();
                alertDialog.show();
            }
        });
        // Same camera-or-gallery chooser as webBg, opened from the thumbnail area, so both feed
        // the same preview and path.
        updateSuoluo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                    // 照相获取图片
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdcardTempFile =new File(Constants.ICON_FOLDER, "tmp_toy_icon_" + System.currentTimeMillis() + ".png");
                        if(which==0){
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri imageUri = Uri.fromFile(sdcardTempFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CRPTURE_FROM_CAMERA);
                            //相册获取图片
                        }else{
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                            intent.putExtra("crop", "true");
                            intent.putExtra("aspectX", 6);
                            intent.putExtra("aspectY", 5);
                            intent.putExtra("outputX", 290);
                            intent.putExtra("outputY", 220);
                            startActivityForResult(intent, CRPTURE_FROM_GALLERY);
                        }
                    }

                }).create();
                alertDialog.show();
            }
        });
        webPush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: network, toy online, play permission, non-empty address,
                // address format, non-empty title, title characters. The first failure shows its
                // toast and nothing is sent.
                if (!Utils.isNetworkAvaible(getActivity())){
                    Utils.showToast(getContext(), getString(R.string.http_network_disconnect));
                }else {
                    if (MyApp.s_isCurrentToyOnline) {
                        if (!TempCache.s_play) {
                            Utils.showToast(getActivity(),
                                    getResources().getString(R.string.you_are_not_permissions));
                        } else {
                            // 1 when open is checked, 0 when close is checked. It is sent as the
                            // push state.
                            int state = 0;
                            if (open.isChecked()) {
                                state = 1;
                            }
                            final String webname = webName.getText().toString().trim();
                            if (webname.isEmpty()) {
                                Utils.showToast(getActivity(), "您还没有填写任何网页，请重新填写");
                            } else {
                                // Rejects the address when Utils.getUrlPattern returns false. No
                                // request is made.
                                if (!Utils.getUrlPattern(webname)) {
                                    Utils.showToast(getActivity(), "您的网址格式不正确,请重新输入");
                                } else {
                                    final String updatename = updateWebName.getText().toString().trim();
                                    if (updatename.isEmpty()) {
                                        Utils.showToast(getActivity(), "请输入标题");
                                    } else {
                                        // Rejects the title when Utils.getStringFilter with mode 0
                                        // returns false.
                                        if (!Utils.getStringFilter(updatename, 0)) {
                                            CToast.showCustomToast(getActivity(),
                                                    "输入的标题不能有特殊字符");
                                        } else {
                                            // A 300-character address takes this shortening path.
                                            // A 255-character one is pushed as typed in the else
                                            // branch.
                                            if (webname.length() >= 256) {
                                                try {
                                                    // 网址过长时先通过短链接服务缩短
                                                    String urlStr = "http://api.t.sina.com.cn/short_url/shorten.json?source="
                                                            + "YOUR_APP_KEY" +
                                                            "&url_long=" +
                                                            URLEncoder.encode(webname, "UTF-8");
                                                    // A fresh queue is made for this single request.
                                                    // Both callbacks stop it once the request finishes.
                                                    final RequestQueue queue = Volley.newRequestQueue(getContext());
                                                    // Copy of state in a final local, so the anonymous
                                                    // listeners can read it.
                                                    final int finalState = state;
                                                    JsonArrayRequest stringRequest = new JsonArrayRequest(urlStr, new Response.Listener<JSONArray>() {
                                                        @Override
                                                        public void onResponse(JSONArray response) {
                                                            queue.stop();
                                                            Log.d("pushweb", response.toString());
                                                            try {
                                                                // The service answers with a JSON array. Only the
                                                                // first element's "url_short" is used. If parsing
                                                                // fails, nothing is pushed and an error toast is
                                                                // shown.
                                                                JSONObject objnew = (JSONObject) response.get(0);
                                                                String url = objnew.getString("url_short");
                                                                Log.d("pushweb", url);
                                                                // Pushes the shortened address with the same title,
                                                                // state and picture bytes as the direct path.
                                                                MyApp.getTcpService().setPushMsg(getContext(), Pref.getCurrentToyidWithPid(MyApp.s_pid), "web", updatename, url, finalState, fileToBytes(path),"web");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                Utils.showToast(MyApp.context, MyApp.context.getString(R.string.push_web_link_unknow_error));
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            queue.stop();
                                                            Log.e("pushweb", error.getMessage(), error);
                                                            // If the shortening request fails, the original long
                                                            // address is pushed anyway, so the push still
                                                            // happens.
                                                            MyApp.getTcpService().setPushMsg(getContext(), Pref.getCurrentToyidWithPid(MyApp.s_pid), "web", updatename, webname, finalState, fileToBytes(path),"web");
                                                        }
                                                    });
                                                    queue.add(stringRequest);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Utils.showToast(getActivity(), getString(R.string.push_web_link_unknow_error));
                                                }

                                            } else {
                                                // Addresses under 256 characters are pushed
                                                // directly. fileToBytes(path) gives null when no
                                                // picture was chosen.
                                                MyApp.getTcpService().setPushMsg(getContext(), Pref.getCurrentToyidWithPid(MyApp.s_pid), "web", updatename, webname, state, fileToBytes(path),"web");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Utils.showToast(getActivity(), "机器人不在线，必须在线才能推送哦");
                    }
                }
            }
        });
        imageLoader = ImgLoadSingleton.getInstance(getActivity()).getImageLoader();
        return inflate;
    }
    /**
     * Reads the whole file into memory in 2048-byte chunks. The buffer is presized from the file
     * length. Returns null when f is null, when the file is missing, or when a read fails.
     */
    byte[] fileToBytes(File f) {
        byte[] buffer=null;
        if(null!=f){
            try {
                FileInputStream fis = new FileInputStream(f);
                // The long length is narrowed to int and used only as the initial buffer capacity.
                // The loop still reads until end of stream.
                int file_size=(int)f.length();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(file_size);
                byte[] b = new byte[2048];
                int len = 0;
                while ((len = fis.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                buffer = bos.toByteArray();
                fis.close();
                bos.close();
                return buffer;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (isVisible) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(updateWebName.getWindowToken(),0);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CRPTURE_FROM_CAMERA:
                    // A camera shot is not shown directly. It goes to the cropper first, and that
                    // crop comes back under CRPTURE_FROM_GALLERY.
                    cropImage();
                    break;

                case CRPTURE_FROM_GALLERY:
                    //更新logo
                    Bitmap bitmap = Utils.compressPicture(sdcardTempFile.getAbsolutePath(), 480, 320);
                    if(null!=bitmap) {
                        bg.setImageBitmap(bitmap);
                        webBg.setBackgroundResource(R.drawable.parent_push_file_update_pic_upda);
                        // path is set only after the image decodes, so a push never sends bytes
                        // for a file that failed to load.
                        path=sdcardTempFile;
                    }else{
                        // A failed decode drops any earlier picture, so the next push has no
                        // picture bytes.
                        path=null;
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Crops the camera image in place at a 6:5 aspect and 290 by 220, as PNG. The crop reuses the
     * gallery request code so onActivityResult loads it the same way as a gallery pick.
     */
    private void cropImage() {
        Intent intent=new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(sdcardTempFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 6);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 290);
        intent.putExtra("outputY", 220);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        // The crop result is read back from sdcardTempFile, not from the returned intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CRPTURE_FROM_GALLERY);
    }

    /**
     * Runs on the main thread for share events. Any tag other than "web" is ignored, so replies
     * for other push kinds leave this form alone.
     */
    public void onEventMainThread(final ParentSetShareEvent event) {
        if (!event.mTag.equals("web")) {
            return;
        }
        // Clears the address, which also disables the push button through the text watcher.
        webName.setText("");
        updateWebName.setText("");
        bg.setImageBitmap(null);
        path=null;
        open.setChecked(true);
        webBg.setBackgroundResource(R.drawable.parent_push_file_update_pic);
        // An mEid of 0 means success. Any other value shows the event's mEmsg with a hint that the
        // address may be too long.
        if (event.mEid==0) {
            Utils.showToast(getActivity(), "推送成功");
        }else {
            Utils.showToast(getActivity(), event.mEmsg + "你推送的网址可能过长");
        }
    }
}
