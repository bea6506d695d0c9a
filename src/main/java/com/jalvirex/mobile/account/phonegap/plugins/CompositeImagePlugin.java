/*
 * Decodes two Base64 images from the first argument's "idcodepro" and "idcodenav" fields and joins
 * them with ImageUtil.add2Bitmap. It scales the result to 400 pixels wide, writes it as a PNG in
 * the app cache directory, reads it back and re-encodes it with ImageUtil.bitmapToBase64New. The
 * resulting map goes to the host HomeActivity, which then launches OnlyPictureActivity for a
 * result. Any exception, including a host activity that is not a HomeActivity, leads to an error
 * callback and a false return.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvavex.szt.activity.OnlyPictureActivity;
import com.jalvirex.mobile.account.activitys.HomeActivity;
import com.jalvirex.mobile.account.tools.ImageUtil;

import java.io.File;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//合成图片插件
public class CompositeImagePlugin extends CordovaPlugin{

    /**
     * Static so other code can reach the web view of the most recent call; every execute
     * overwrites it.
     */
    public static CordovaWebView sWebView = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        sWebView = this.webView;

        try {
            JSONObject jsonObj = args.getJSONObject(0);
            String idcodepro = jsonObj.getString("idcodepro");
            String idcodenav = jsonObj.getString("idcodenav");
            Bitmap positiveImage = ImageUtil.base64ToBitmap(idcodepro);
            Bitmap negativeImage = ImageUtil.base64ToBitmap(idcodenav);

        //直接合成图片后按宽度400等比缩放
            Bitmap composite = ImageUtil.add2Bitmap(positiveImage, negativeImage);
            int width = 400;
            // Keeps the aspect ratio at the fixed width: a 1000x1260 composite gives 1.0 * 1260 /
            // 1000 * 400 = 504 pixels high.
            int height = (int)(1.0 * composite.getHeight() / composite.getWidth() * width);
            Bitmap scaled = ImageUtil.zipPicWithoutCompress(composite, width, height);

            // 存在应用私有的缓存目录，读回后即删除
            String path = ImageUtil.saveBitmap(scaled, this.cordova.getActivity().getCacheDir().getPath(), "xu.png");
            // The file is deleted right after decoding, so only the decoded Bitmap carries the
            // image onward.
            Bitmap result = BitmapFactory.decodeFile(path);
            new File(path).delete();
            Map<String ,String> map = ImageUtil.bitmapToBase64New(result);
            Intent intent = new Intent(this.cordova.getActivity(), OnlyPictureActivity.class);
            //将合成照片的数据交给HomeActivity
            ((HomeActivity)this.cordova.getActivity()).setMap(map);
            this.cordova.getActivity().startActivityForResult(intent, HomeActivity.REQUEST_HEAD_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("数据传递失败");
            return false;
        }

        // Success is reported as soon as the activity is launched, before any result from it
        // arrives.
        callbackContext.success("数据传递成功");
        return true;
    }
}
