/*
 * Static helpers that show a plain toast or one with an image, short when Sort is 0 and long
 * otherwise, plus an alert dialog with one button.
 */
package air.function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CallToast {
    /**
     * Sort 0 gives a short toast and any other value a long one. Gravity is applied only when Pos
     * is 500, so X and Y are otherwise ignored. ImgResId 0 means no image.
     */
    public static void ImageToast(Context Acontext, String Text, int Pos, int X, int Y, int ImgResId, int Sort){
        Toast NewToast;
        if(Sort==0) NewToast=Toast.makeText(Acontext, Text, Toast.LENGTH_SHORT);
        else NewToast=Toast.makeText(Acontext, Text, Toast.LENGTH_LONG);
        if(Pos==500) NewToast.setGravity(Pos, X, Y);
        if(ImgResId!=0){
            // The image goes at index 0 of the toast's own layout, so it appears before the text;
            // this needs the default toast view to be a LinearLayout.
            LinearLayout ToastView = (LinearLayout) NewToast.getView();
            ImageView Iv = new ImageView(Acontext);
            Iv.setImageResource(ImgResId);
            ToastView.addView(Iv, 0);
        }
        NewToast.show();
    }
    public static void Toast(Context Acontext, String Text, int Pos, int X, int Y, int Sort){
        Toast NewToast;
        if(Sort==0) NewToast=Toast.makeText(Acontext, Text, Toast.LENGTH_SHORT);
        else NewToast=Toast.makeText(Acontext, Text, Toast.LENGTH_LONG);
        // Unlike ImageToast, this always applies the gravity and offsets.
        NewToast.setGravity(Pos, X, Y);
        NewToast.show();
    }
    public static void AdToast(Context Acontext, int ThemeID, String Title, String Text, String BtnText){
        // The empty listener still lets the button close the dialog, because AlertDialog buttons
        // dismiss it by default.
        new AlertDialog.Builder(Acontext, ThemeID).setTitle(Title).setMessage(Text).setPositiveButton(BtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
