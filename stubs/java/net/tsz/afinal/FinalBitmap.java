package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Stand-in for afinal 0.5.x FinalBitmap: shows a network image in an ImageView, loaded by Picasso. */
public class FinalBitmap {
    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View imageView, String uri) {
        Picasso.with(context).load(uri).into((ImageView) imageView);
    }
}
