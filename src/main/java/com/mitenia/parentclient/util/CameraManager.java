/*
 * Drives the capture and cropping of a profile photo. openCamera or openGallery starts a system
 * activity. The caller then calls cropPhoto, or cropPhoto(uri) with the gallery result, which
 * starts a square crop into a temp file. Finally cropPhotoResult or cropChildPhotoResult decodes
 * that file, rounds it, saves it under an icon path and deletes the other files in the icon
 * folder. The uri and path fields carry state between these calls, so they must run on the same
 * instance and in that order.
 */
package com.mitenia.parentclient.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.mitenia.parentclient.base.MyApp;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CameraManager {
	private Activity activity;

	/**
	 * Absolute path of the camera's output file, set when the temp file is created.
	 */
	private String imgPathOri;
	/**
	 * Path the crop activity writes to; the result methods decode the bitmap from here.
	 */
	private String imgPathCrop;

	/**
	 * Source image for the crop, set by openCamera or cropPhoto(uri); cropPhoto() crops whatever
	 * this last held.
	 */
	private Uri imgUriOri;
	private Uri imgUriCrop;

	public static final int CRPTURE_FROM_CAMERA = 101;
	public static final int CRPTURE_FROM_GALLERY = 100;
	public static final int CRPTURE_IMAGE_SIZE = 180;

	public static final int REQUEST_OPEN_CAMERA = 17;

	public static final int REQUEST_OPEN_GALLERY = 34;

	public static final int REQUEST_CROP_PHOTO = 51;

	public static final int REQUEST_PERMISSIONS = 68;

	public CameraManager(Activity activity) {
		this.activity = activity;
	}

	public void openCamera() {//打开拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imgFile = null;
		try {
			imgFile = createOriImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the temp file could not be created, no camera activity starts and no result comes
		// back.
		if (imgFile != null) {
			// From N on, file uris can't be handed to other apps, so a FileProvider content uri
			// with authority package name + ".provider" is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				imgUriOri = Uri.fromFile(imgFile);
			} else {

				imgUriOri = FileProvider.getUriForFile(MyApp.context,
						activity.getPackageName() + ".provider", imgFile);
			}
			// The camera app needs write permission on the uri to store the picture there.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
			activity.startActivityForResult(intent, REQUEST_OPEN_CAMERA);
		}
	}

	private File createOriImageFile() throws IOException {

		// Second-resolution timestamp; createTempFile adds its own random part, so two calls in
		// the same second still get distinct names.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		String prefixString = "tmp_parent_icon_" + timeStamp;

		File file = new File(Constants.ICON_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		File imgFile = File.createTempFile(prefixString, ".png", file);// 在ICON_FOLDER目录下创建临时文件
		imgPathOri = imgFile.getAbsolutePath();
		return imgFile;
	}

	public void cropPhoto() {//拍照的相机，在这里是动手裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");

		File imgFile = null;
		try {
			imgFile = createCropImageFile();//这个有可能造成异常，所以要try

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (imgFile != null) {
			imgUriCrop = Uri.fromFile(imgFile);//imgUriCrop得到裁剪后的结果
			intent.setDataAndType(imgUriOri, "image/*");//要裁剪的文件原地址
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// A square aspect plus circleCrop asks the crop activity for a round selection, and
			// outputX/Y request 180x180 pixels.
			intent.putExtra("circleCrop", true);

			intent.putExtra("scale", true);

			intent.putExtra("outputX", CRPTURE_IMAGE_SIZE);
			intent.putExtra("outputY", CRPTURE_IMAGE_SIZE);
			// With return-data false the image stays out of the result intent and is written to
			// imgUriCrop instead.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);

			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
		}
	}

	/**
	 * Below N, the gallery uri is used directly as imgUriOri.
	 */
	public void cropPhoto(Uri uri) {//相册相机，在这里是先获取地址后，再裁剪图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On N and later the gallery uri is resolved to a file path and wrapped again as a
			// FileProvider uri before cropping.
			String path = UriUtils.formatUri(MyApp.context, uri);
			File file = new File(path);

			imgUriOri = FileProvider.getUriForFile(MyApp.context,
					activity.getPackageName() + ".provider", file);

			cropPhoto();
		} else {
			imgUriOri = uri;
			cropPhoto();
		}
	}

	private File createCropImageFile() throws IOException {//这得到的是裁剪后的图片
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		String prefixString = "tmp_parent_icon_" + timeStamp;

		File file = new File(Constants.ICON_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		File imgFile = File.createTempFile(prefixString, ".png", file);
		imgPathCrop = imgFile.getAbsolutePath();//地址为ICON_FOLDER下的xxxx.png
		return imgFile;
	}

	public void openGallery() {// 相册打开
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_PICK);
		} else {
			intent.setAction(Intent.ACTION_PICK);
		}
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_OPEN_GALLERY);
	}

	/**
	 * Only valid after the crop activity has returned, because it reads imgPathCrop.
	 */
	public Bitmap cropPhotoResult(int width, int height) {

		Bitmap bitmap = imageViewSetPic(width, height, imgPathCrop);
		// The saved file is the rounded version, while the bitmap returned below is the decoded
		// crop before rounding.
		Utils.saveBitmap(Utils.drawCircleView(bitmap), Utils.getParentIconPath(MyApp.context));//保存圆化后的图像

		activity.revokeUriPermission(imgUriCrop,
				Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		JSONObject json = new JSONObject();//发给服务器更换了头像
		String name = Utils.getParentIconPath(MyApp.context);
		// Reports the new icon path to the service along with an empty json object.
		MyApp.getTcpService().setParent(json, name);

		// 删除其他文件
		File path = new File(Constants.ICON_FOLDER);//并清楚掉原来路径上的无用文件
		// Every entry except the new icon is deleted, including the temp original and crop files.
		File[] files = path.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.getPath().equals(name);
			}
		});
		if (files != null && files.length > 0) {
			for (File file : files) {
				Utils.deleteFile(file);
			}
		}
		return bitmap;//返回裁剪后的bitmap
	}

	public Bitmap cropChildPhotoResult(int width,int height) {
		Bitmap bitmap = imageViewSetPic(width, height, imgPathCrop);
		bitmap = Utils.drawCircleView(bitmap);

		// Saved under the path built from Pref.getCurrentToyidWithPid for MyApp.s_pid, and the
		// same path is kept out of the deletion below.
		Utils.saveBitmap(bitmap, Utils.getChildIconPath(Pref.getCurrentToyidWithPid(MyApp.context, MyApp.s_pid)));
		activity.revokeUriPermission(imgUriCrop,
				Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		final String name = Utils.getChildIconPath(Pref.getCurrentToyidWithPid(MyApp.context, MyApp.s_pid));

		File path = new File(Constants.ICON_FOLDER);
		File[] files = path.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.getPath().equals(name);
			}
		});
		if (files != null && files.length > 0) {
			for (File file : files) {
				Utils.deleteFile(file);
			}
		}
		return bitmap;//返回圆化并裁剪后的bitmap
	}

	public Bitmap imageViewSetPic(int viewWidth, int viewHeight, String path) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();//设置选项
		bmOptions.inJustDecodeBounds = true;//判断图像大小  则不对实际分配内存（很重要，做到数据“加载”和“效果”的分离）
		BitmapFactory.decodeFile(path, bmOptions);
		int imgWidth = bmOptions.outWidth;
		int imgHeight = bmOptions.outHeight;

		// Integer ratio used as inSampleSize; for example, 2000x1500 into 180x180 gives min(11, 8)
		// = 8. Taking the smaller ratio keeps both sides at least the view size, and a ratio below
		// 1 decodes at full size.
		int scale = Math.min(imgWidth / viewWidth, imgHeight / viewHeight);
		bmOptions.inJustDecodeBounds = false;//这里设fals表明了想要读取bitmap,即内存开始分配，
		bmOptions.inSampleSize = scale;//设置与位图相较缩小或放大的倍数
		bmOptions.inPurgeable = true;
		return BitmapFactory.decodeFile(path, bmOptions);

	}
}
