/*
 * Bottom-sheet pickers built from WheelView. One is a year/month/day picker whose day wheel is
 * rebuilt to fit the chosen month. The other is a province/city/district picker fed from a JSON
 * asset, with cascading wheels. showPopwindow keeps the single open PopupWindow in a static field,
 * and dismiss closes it only while it shows the given content, so a picker's buttons cannot close
 * a different popup. getDataPick only builds and returns its view for the caller to pass to
 * showPopwindow, while selectCity reads, builds and shows in one call.
 */
package com.garlaren.pintuan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlaren.pintuan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 从底部弹出的选择器：年月日（生日）和省市区（收货地址，数据在 assets/city.json）。
 */
public class PopupUtils {

    /** 当前弹出的窗口，选择器的取消/确定按钮关闭它 */
    private static PopupWindow popupWindow;

    /**
     * Returns the date as zero-padded strings without units, for example "05" for May and "09" for
     * the ninth.
     */
    public interface onSelectFinishListener {
        void onSelectFinish(String year, String month, String day);
    }

    /**
     * Two overloads. The wheel overload fires on every selection change of any of the three
     * wheels; the string overload fires only on confirm.
     */
    public interface OnFinishListener {
        /** 某个滚轮的选中项变了 */
        void onFinish(WheelView wheelView);

        /** 点了确定 */
        void onFinish(String province, String city, String district);
    }

    /** 把 view 从屏幕底部弹出 */
    public static void showPopwindow(Activity activity, View view) {
        // Opening a popup first closes any open one, so the static field only ever tracks the
        // newest window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Passing true makes the window focusable, so it takes input focus while shown.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background lets outside touches dismiss the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(android.R.style.Animation_InputMethod);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the field only if it still points at this window, so a late dismiss of an
                // older window cannot forget a newer one.
                if (popupWindow == window) {
                    popupWindow = null;
                }
            }
        });
        popupWindow = window;
        // Anchored to the decor view, so the window sits at the bottom edge of the whole activity
        // window.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** 关闭显示 content 的弹窗 */
    private static void dismiss(View content) {
        // Compares content views, so a picker's button only closes the popup that is showing that
        // picker.
        if (popupWindow != null && popupWindow.getContentView() == content) {
            popupWindow.dismiss();
        }
    }

    /** 年月日选择器，初始为今天；日随年、月变化（含闰年二月）；确定时返回 "yyyy"、"MM"、"dd" */
    public static View getDataPick(Context context, final onSelectFinishListener listener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_date_pick, null);
        final WheelView wv_year = (WheelView) view.findViewById(R.id.wv_year);
        final WheelView wv_month = (WheelView) view.findViewById(R.id.wv_month);
        final WheelView wv_day = (WheelView) view.findViewById(R.id.wv_day);

        Calendar today = Calendar.getInstance();
        final int lastYear = today.get(Calendar.YEAR);
        // The year wheel holds 101 items, from Y-100 up to the current year Y.
        final int firstYear = lastYear - 100;
        wv_year.setAdapter(new ListWheelAdapter(numbers(firstYear, lastYear, "%d"), "年"));
        wv_month.setAdapter(new ListWheelAdapter(numbers(1, 12, "%02d"), "月"));
        // The index of the current year is lastYear - firstYear, always 100, which is the last
        // item.
        wv_year.setCurrentItem(lastYear - firstYear);
        // Calendar.MONTH is zero-based, which matches the month wheel where item 0 is "01".
        wv_month.setCurrentItem(today.get(Calendar.MONTH));
        final Runnable updateDays = new Runnable() {
            @Override
            public void run() {
                // Wheel indices map directly to year and zero-based month. getActualMaximum gives
                // 29 for February in a leap year, 28 otherwise, and 30 or 31 for the other months.
                int days = new GregorianCalendar(firstYear + wv_year.getCurrentItem(),
                        wv_month.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                WheelAdapter adapter = wv_day.getAdapter();
                // The adapter is rebuilt only when the day count differs, so moving between two
                // 31-day months keeps it. setAdapter clamps the selected day, so day 31 becomes 30
                // when switching to a 30-day month.
                if (adapter == null || adapter.getItemsCount() != days) {
                    wv_day.setAdapter(new ListWheelAdapter(numbers(1, days, "%02d"), "日"));
                }
            }
        };
        // Must run before the day is set, because setCurrentItem does nothing while the day wheel
        // has no adapter.
        updateDays.run();
        wv_day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
        OnWheelChangedListener changed = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays.run();
            }
        };
        // Listeners are attached after the initial items are set, so the setup above does not
        // trigger them.
        wv_year.addChangingListener(changed);
        wv_month.addChangingListener(changed);

        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(view);
            }
        });
        view.findViewById(R.id.tv_popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(view);
                // The values come without the unit suffix that the wheels display.
                listener.onSelectFinish(((ListWheelAdapter) wv_year.getAdapter()).getValue(wv_year.getCurrentItem()),
                        ((ListWheelAdapter) wv_month.getAdapter()).getValue(wv_month.getCurrentItem()),
                        ((ListWheelAdapter) wv_day.getAdapter()).getValue(wv_day.getCurrentItem()));
            }
        });
        return view;
    }

    /** 省市区选择器：换省时市、区跟着换，换市时区跟着换；确定时返回三者名称 */
    public static void selectCity(Activity activity, final OnFinishListener listener) {
        final JSONArray provinces;
        try {
            // Expects an array of provinces with name and cities, each city having a name and
            // districts as plain strings. Missing parts turn into empty lists rather than errors.
            provinces = new JSONArray(readAsset(activity, "city.json"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            ToastUtils.show(activity, "地区数据读取失败");
            return;
        }
        final View view = LayoutInflater.from(activity).inflate(R.layout.popup_city, null);
        final WheelView wv_province = (WheelView) view.findViewById(R.id.wv_province);
        final WheelView wv_city = (WheelView) view.findViewById(R.id.wv_city);
        final WheelView wv_district = (WheelView) view.findViewById(R.id.wv_district);

        wv_province.setAdapter(new ListWheelAdapter(names(provinces), ""));
        final Runnable updateDistricts = new Runnable() {
            @Override
            public void run() {
                // optJSONObject returns null for an out-of-range index, so a province with no
                // cities yields no districts.
                JSONObject city = cities(provinces, wv_province.getCurrentItem())
                        .optJSONObject(wv_city.getCurrentItem());
                JSONArray districts = city == null ? new JSONArray() : city.optJSONArray("districts");
                List<String> list = new ArrayList<>();
                for (int i = 0; districts != null && i < districts.length(); i++) {
                    list.add(districts.optString(i));
                }
                // Every call rebuilds the district adapter and moves back to the first district.
                wv_district.setAdapter(new ListWheelAdapter(list, ""));
                wv_district.setCurrentItem(0);
            }
        };
        // A province change resets the city wheel to its first item and then rebuilds the
        // districts for that city. When the city wheel actually moves, its own change listener
        // also runs.
        final Runnable updateCities = new Runnable() {
            @Override
            public void run() {
                wv_city.setAdapter(new ListWheelAdapter(names(cities(provinces, wv_province.getCurrentItem())), ""));
                wv_city.setCurrentItem(0);
                updateDistricts.run();
            }
        };
        // Fills the city and district wheels for province 0 before any listener is attached.
        updateCities.run();

        wv_province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities.run();
                // Reports the province wheel only after the dependent wheels are refreshed, so the
                // listener sees matching selections.
                listener.onFinish(wheel);
            }
        });
        wv_city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDistricts.run();
                listener.onFinish(wheel);
            }
        });
        wv_district.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                listener.onFinish(wheel);
            }
        });

        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(view);
            }
        });
        view.findViewById(R.id.tv_popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(view);
                // selected() returns an empty string for a wheel with no items, such as a city
                // without districts.
                listener.onFinish(selected(wv_province), selected(wv_city), selected(wv_district));
            }
        });
        showPopwindow(activity, view);
    }

    private static String selected(WheelView wheel) {
        ListWheelAdapter adapter = (ListWheelAdapter) wheel.getAdapter();
        return adapter.getItemsCount() == 0 ? "" : adapter.getValue(wheel.getCurrentItem());
    }

    /**
     * A missing province and a missing cities array both give an empty array, so callers never
     * handle null.
     */
    private static JSONArray cities(JSONArray provinces, int index) {
        JSONObject province = provinces.optJSONObject(index);
        JSONArray cities = province == null ? null : province.optJSONArray("cities");
        return cities == null ? new JSONArray() : cities;
    }

    private static List<String> names(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects become empty names, so indices still line up with the
            // JSON array.
            list.add(item == null ? "" : item.optString("name"));
        }
        return list;
    }

    /**
     * Both ends are inclusive. Locale.US keeps ASCII digits whatever the device locale, so
     * numbers(1, 3, "%02d") gives "01", "02", "03".
     */
    private static List<String> numbers(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(Locale.US, format, i));
        }
        return list;
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends when read returns -1 at end of stream. Bytes are decoded as UTF-8 only
            // after the whole file is collected, so multi-byte characters split across buffers
            // stay intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** 滚轮数据：值的列表，显示时加上单位（年、月、日） */
    private static class ListWheelAdapter implements WheelAdapter {
        private final List<String> values;
        private final String unit;

        /**
         * Keeps raw values for results and adds the unit only to the displayed text.
         */
        ListWheelAdapter(List<String> values, String unit) {
            this.values = values;
            this.unit = unit;
        }

        String getValue(int index) {
            return values.get(index);
        }

        @Override
        public int getItemsCount() {
            return values.size();
        }

        @Override
        public String getItem(int index) {
            // An out-of-range index gives null, which WheelView skips as an empty slot.
            return index >= 0 && index < values.size() ? values.get(index) + unit : null;
        }

        @Override
        public int getMaximumLength() {
            // Returns a width hint in characters: the longest value plus the unit, so "12" with a
            // one-character unit gives 3.
            int max = 0;
            for (String value : values) {
                max = Math.max(max, value.length() + unit.length());
            }
            return max;
        }
    }
}
