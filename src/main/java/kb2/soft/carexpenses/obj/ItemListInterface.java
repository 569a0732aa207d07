/*
 * Lets FragmentItems.Adapter render any list item. Subtitle highlights share the indexes of
 * getSubTitle, and a negative progress hides the bar. A colour of -1 defers to getColorCode, and a
 * non-null avatar base makes getAvatarResId an offset.
 */
package kb2.soft.carexpenses.obj;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * What a list shows of an item: title, subtitles, avatar, colour and progress.
 */
public interface ItemListInterface {
	int getId();
	int getItemModificator();
	String getTitle();
	String[] getSubTitle(Context context);
	boolean[] getSubTitleHighLight();
	int getAvatarResId();
	String getAvatarResBase();
	int getColor();
	int getColorCode();
	int getChildCount();
	Drawable getAvatarDrawable(Context context);
	String getAvatarString();
	int getAvatarSizeInPx(Context context);
	int getImageCount();
	int getPeriodType();
	int getProgress();
	int getAvatarLayoutResId();
	ArrayList getSubItems();
}
