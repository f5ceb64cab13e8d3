/*
 * Builds a QR code that holds Wi-Fi credentials. At start, the SSID of the current connection
 * fills the name field, and a checkbox toggles whether the password is visible. The create button
 * packs the name, a type value of 2 and the password into a JSON object. It encodes that with
 * createQRCode at 600 pixels, then shows the image and a hint. createQRCode turns the ZXing bit
 * matrix into a black-and-white ARGB bitmap.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.Utils;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class CreateQRCodeActivity extends Activity {
    Button mCreateBtn;

    ImageView mQRCodeImg;
    TextView mTitle;
    PopupWindow mPopWin;
    CheckBox mTogglebtn;
    ListView mWifiList;
    EditText wifiName,pwdEdit;
    TextView mTextHint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_qrcode);
        StatusBarUtil.darkMode(this, true, Utils.getColor(this,R.color.white), 255);
        mCreateBtn = (Button)findViewById(R.id.createBtn);
        mQRCodeImg = (ImageView)findViewById(R.id.qrcodeImg);

        mTitle = (TextView)findViewById(R.id.simple_title_text);
        mTitle.setText("生成WIFI二维码");

        mTogglebtn = (CheckBox)findViewById(R.id.pwd_toogle);
        wifiName = (EditText)findViewById(R.id.select_wifi);
        pwdEdit = (EditText)findViewById(R.id.passwd);
        mTextHint = (TextView)findViewById(R.id.textHint);

        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null){
            String ssid = wifiInfo.getSSID();
            // getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" becomes Home. Strings of
            // two characters or fewer are kept as they are.
            if(ssid.length() > 2){
                ssid = ssid.substring(1,ssid.length()-1);
            }
            wifiName.setText(ssid);
        }

        pwdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTogglebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else{
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the input type changes, the cursor is put back after the trimmed text,
                // which is skipped when that text is empty.
                String text = pwdEdit.getText().toString().trim();
                if(!text.isEmpty()){
                    pwdEdit.setSelection(text.length());
                }
            }
        });

        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    HashMap<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
                    hst.put(EncodeHintType.CHARACTER_SET,"UTF-8");
                    hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

                    String wifiNameString = wifiName.getText().toString().trim();
                    String pwdString = pwdEdit.getText().toString().trim();
                    // Only the network name is required; an empty password is still encoded.
                    if(TextUtils.isEmpty(wifiNameString)){
                        Toast.makeText(getApplicationContext(),"WIFI名称不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name",wifiNameString);
                    // The payload looks like {"name":"Home","type":2,"password":"..."}, and the
                    // key order in the string may vary.
                    jsonObject.put("type",2);
                    jsonObject.put("password",pwdString);
                    Bitmap bitmap = createQRCode(jsonObject.toString(), 600);
                    mQRCodeImg.setImageBitmap(bitmap);
                    mQRCodeImg.setVisibility(View.VISIBLE);
                    mTextHint.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Encodes the text at error-correction level H, the highest, which still reads with about 30%
     * of the code damaged. size is requested as both width and height, and the bitmap takes the
     * matrix's actual dimensions.
     */
    public static Bitmap createQRCode(String url, int size) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // One ARGB int per pixel in row-major order, with index y * width + x. At width 600, pixel
        // (10, 2) is at index 1210.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    // Set bits become opaque black and clear bits become opaque white.
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);


        return bitmap;
    }
}
