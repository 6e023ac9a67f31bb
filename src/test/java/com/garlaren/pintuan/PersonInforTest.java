/*
 * Checks the personal-info screen. Nickname and real name are edited on sub-screens whose result
 * PersonInfor receives, the birthday comes from a wheel popup, and the photo goes from album to
 * crop to upload. Each change is then checked on the server's user record. NATIVE graphics mode
 * gives real bitmap pixels, which the upload test decodes.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.view.View;

import com.garlaren.pintuan.activity.*;
import com.garlaren.pintuan.utils.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Personal info (PersonInfor, ResetNick, ResetName); the date picker's days. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonInforTest extends AppTest {

    /**
     * The content view of the newest popup window the application showed; the birthday and photo
     * popups are both read this way.
     */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Scrolls the wheel to the entry whose text equals item. If no entry matches, the wheel stays
     * where it was, and if several match, the last one wins.
     */
    static void pick(View v, int id, String item) {
        WheelView w = v.findViewById(id);
        for (int i = 0; i < w.getAdapter().getItemsCount(); i++) {
            if (item.equals(w.getAdapter().getItem(i))) {
                w.setCurrentItem(i);
            }
        }
    }

    String user(String key) {
        return server.user(MOBILE).getString(key);
    }

    PersonInfor open() {
        // Starts PersonInfor with the intent that MineOrderTest.opened returns for the
        // rl_peroninfor row.
        return start(PersonInfor.class, MineOrderTest.opened(this, R.id.rl_peroninfor));
    }

    /**
     * Opens the editor for the row and checks that saving an empty field is refused with the given
     * toast. It then saves the value and hands the editor's result back to PersonInfor. Finally it
     * waits until the server's user record holds the value.
     */
    void edit(PersonInfor p, int row, Class<? extends Activity> c, String refusal, String key, String value) {
        click(p, row);
        Intent i = waitForStarted(p);
        Activity e = start(c, i);
        click(e, R.id.tv_right);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // The leading space checks that the saved text is trimmed, since the server value must
        // equal value exactly.
        type(e, R.id.et_nick, " " + value);
        click(e, R.id.tv_right);
        assertTrue(e.isFinishing());
        shadowOf(p).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        waitFor(() -> value.equals(user(key)));
    }

    @Test
    public void nickRealNameAndBirthdayAreSavedOnServer() {
        PersonInfor p = open();
        assertEquals("拼团小达人", text(p, R.id.tv_nick));
        edit(p, R.id.rl_nick, ResetNick.class, "昵称不能为空！", "nickName", "团长");
        edit(p, R.id.rl_name, ResetName.class, "姓名不能为空！", "userName", "李雷");
        assertEquals("团长李雷", text(p, R.id.tv_nick) + text(p, R.id.tv_name));
        click(p, R.id.rl_birthday);
        View v = popup();
        // 29 February exists in 2000 because 2000 is a leap year (divisible by 400), so the day
        // wheel offers 29日.
        pick(v, R.id.wv_year, "2000年");
        pick(v, R.id.wv_month, "02月");
        pick(v, R.id.wv_day, "29日");
        v.findViewById(R.id.tv_popup_ok).performClick();
        assertEquals("2000-02-29", text(p, R.id.tv_birthday));
        // The screen shows the date at once; the server copy is waited for because it arrives
        // later.
        waitFor(() -> "2000-02-29".equals(user("birthday")));
    }

    @Test
    public void albumPictureIsCroppedSavedAndUploaded() {
        PersonInfor p = open();
        click(p, R.id.rl_photo);
        popup().findViewById(R.id.pickPhotoBtn).performClick();
        Intent album = waitForStarted(p);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // A made-up gallery uri; the crop intent must carry it unchanged.
        Uri pic = Uri.parse("content://media/7");
        shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(pic));
        Intent crop = waitForStarted(p);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(pic, crop.getData());
        // The crop answer carries a 100×100 red bitmap in the data extra; after upload, the stored
        // PNG's last pixel must still be red.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", b));
        // Waits until the app has stored an uploaded path as the user's logo; picture then returns
        // the bytes stored under that path.
        waitFor(() -> !user("logo").isEmpty());
        byte[] png = server.picture(user("logo"));
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(99, 99));
    }

    @Test
    public void datePickerDaysFollowMonthAndLeapYear() {
        // Builds the date popup alone, with a callback that does nothing. Each case is a year and
        // month followed by the expected number of days: 31 for January, 30 for April, 28 for
        // February 2023 and 29 for February 2024, a leap year.
        View v = PopupUtils.getDataPick(RuntimeEnvironment.getApplication(), (y, m, d) -> { });
        for (String c : new String[]{"2023年01月31", "2023年04月30", "2023年02月28", "2024年02月29"}) {
            // substring(0, 5) is the year entry such as 2023年, substring(5, 8) the month entry
            // such as 01月, and the rest is the expected day count.
            pick(v, R.id.wv_year, c.substring(0, 5));
            pick(v, R.id.wv_month, c.substring(5, 8));
            assertEquals(c, c.substring(0, 8) + ((WheelView) v.findViewById(R.id.wv_day)).getAdapter().getItemsCount());
        }
    }
}
