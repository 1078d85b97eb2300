/*
 * Base for the app's scanner connections: it holds the listener, context, device address and
 * reading flags that subclasses check while reading, and it stores each scanner type's volume and
 * per-option power as JSON in one string preference. loadSetting merges that JSON over
 * getDefaultSetting, and saveSetting writes it back. showScannerOption builds an options dialog
 * from the saved setting, the subclass's custom prefs and the form options found in the menu. On
 * confirm it stores the chosen values, saves them and pushes the current form's option to the
 * device through setScannerSetting. Subclasses supply the custom prefs, the connection lifecycle
 * and the device-specific min/max/value mappings.
 */
package com.ixmenex.common.scanner.connection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.google.gson.Gson;
import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.model.PdaReaderStatusReport;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerCustomPref;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.scanner.option.Volume;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.preference.TypeSafePrefObj;
import com.ixmenex.common.views.UsSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstScanner implements AbstFormScannerOption.Optionable {

    protected OnScannerListener mListener;
    protected Context mContext;
    protected String mBluetoothAddress = "";
    protected String lastBarcodeInfo;
    protected String lastScanningTime;
    protected boolean waitUntilReading = true;  // 읽기 완료까지 대기
    protected boolean continousReading = true;  // 읽기 계속
    protected boolean onlyNewTag = false;       // 새로운 태그만 인식
    protected boolean isAllPassTag = false;     // 모든 태그 인식 설정
    protected Filter mFilter;
    private Volume mVolume = Volume.HIGH;
    /**
     * Delay in milliseconds (3000) before a subclass restarts device discovery after the
     * connection is lost; Swing uses it in its receiver.
     */
    protected static final int INTERVAL_DISCOVERY_AFTER_LOST = 3 * 1000;
    /**
     * Preference holding this scanner type's serialized ScannerSetting; its key is fixed in the
     * constructor.
     */
    private final TypeSafePrefObj.StringValue mSettingPref;

    public interface Filter {
        boolean doFilter(String barcodeInfo);
    }

    public OnScannerListener scannerListener(){
        return mListener;
    }

    public void setScannerListener(OnScannerListener listener) {
        mListener = listener;
    }

    public String address(){
        return mBluetoothAddress;
    }

    public AbstScanner(Context context, OnScannerListener listener, String bluetoothAddress){
        mContext = context;
        mListener = listener;
        mBluetoothAddress = bluetoothAddress;

        // Any Bluebird subclass resolves to Bluebird.class, so all of them share the key
        // "SETTING_BLUEBIRD"; other classes use their own simple name, e.g. Swing gives
        // "SETTING_SWING".
        mSettingPref = new TypeSafePrefObj.StringValue("SETTING_" + (((this instanceof Bluebird) ? Bluebird.class : getClass()).getSimpleName().toUpperCase()));
    }

    protected void setVolume(Volume vol){
        mVolume = vol;
    }

    protected Volume getVolume(){
        return mVolume;
    }

    public MODE onGetMode(){
        return MODE.BOTH;
    }

    protected abstract List<ScannerCustomPref> getCustomSettings();
    protected abstract void applyCustomSetting(ScannerCustomPref pref);
    /**
     * Starts from the defaults, so a missing or blank preference returns the defaults unchanged. A
     * stored power only overwrites an option the defaults already contain, so options no longer in
     * the defaults are dropped. On a parse failure the stack trace is printed and whatever was
     * merged before the failure is returned.
     */
    protected ScannerSetting loadSetting(){
        ScannerSetting setting = getDefaultSetting();
        try {
            String pref = mSettingPref.get();
            if (!DefCommon.isNullOrBlank(pref)) {
                ScannerSetting ss = ScannerSetting.fromJson(pref);
                setting.setVolume(ss.getVolume());
                for (Map.Entry<AbstFormScannerOption, Power> kv : ss.getPowers().entrySet()){
                    if (setting.getPowers().containsKey(kv.getKey())) {
                        setting.getPowers().put(kv.getKey(), kv.getValue());
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return setting;
    }

    /**
     * Serializes the whole setting with Gson; on failure only the stack trace is printed and the
     * preference keeps its old value.
     */
    protected void saveSetting(ScannerSetting setting){
        try {
            String pref = new Gson().toJson(setting);
            mSettingPref.set(pref);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public abstract boolean setScannerSetting(AbstFormScannerOption option);

    /**
     * A null list is allowed; prefs are applied in list order.
     */
    public final void applyCustomSettings(){
        List<ScannerCustomPref> prefs = getCustomSettings();
        if (prefs != null) {
            for (ScannerCustomPref pref : prefs) {
                applyCustomSetting(pref);
            }
        }
    }

    /**
     * Reads options from the menus of main; type may be null, and only a FormSub with an option
     * triggers a device update on confirm.
     */
    public void showScannerOption(AbstMain main, MenuType type){
        List<View> powers = new ArrayList<>();
        View dialogView = View.inflate(mContext, R.layout.dlg_scanner_option, null);
        List<ScannerCustomPref> customPrefs = getCustomSettings();

        Map<ScannerCustomPref, View> customRows = new HashMap<>();
        // The custom header is made visible only when the subclass returns at least one custom
        // pref.
        if (customPrefs != null && customPrefs.size() != 0) {
            dialogView.findViewById(R.id.dlg_scanner_option_header_custom).setVisibility(View.VISIBLE);
            LinearLayout list = dialogView.findViewById(R.id.dlg_scanner_option_body_custom);
            for (ScannerCustomPref pref : customPrefs) {
                View v = View.inflate(mContext, pref.getLayoutId(), null);
                View control = null;

                ((ImageView) v.findViewById(R.id.iv_icon)).setImageDrawable(mContext.getResources().getDrawable(pref.getIconRes()));
                ((TextView)v.findViewById(R.id.tv_name)).setText(pref.getNameRes());

                // Only BoolValue and IntValue prefs get a control; other kinds are neither shown
                // nor saved by the dialog.
                if (pref instanceof ScannerCustomPref.BoolValue){
                    control = v.findViewById(R.id.cb_value);
                    pref.onOptionViewCreated(control);
                } else if (pref instanceof ScannerCustomPref.IntValue){
                    control = v.findViewById(R.id.spn_value);
                    pref.onOptionViewCreated(control);
                }

                if (control != null) {
                    v.setTag(control);
                    list.addView(v);
                    // customRows is what the confirm handler reads back, so a row missing here is
                    // never saved.
                    customRows.put(pref, control);

                    // Hidden rows stay in customRows, so on confirm their control's current value
                    // is still written and applied.
                    v.setVisibility((pref.useCustomSetting() ? View.VISIBLE : View.GONE));
                }
            }
        }


        ViewGroup list = dialogView.findViewById(R.id.dlg_scanner_option_body);
        ScannerSetting setting = loadSetting();

        Slider sliderVolume = dialogView.findViewById(R.id.sliderVolume);
        Volume volume = setting.getVolume();
        sliderVolume.setValueFrom(Volume.min(this).ordinal());
        sliderVolume.setValueTo(Volume.max(this).ordinal());
        // Clamps the saved volume's ordinal into this scanner's range; for example, with a range
        // of 1..3 and a saved ordinal of 0, the slider starts at 1.
        sliderVolume.setValue(Math.max(sliderVolume.getValueFrom(), Math.min(sliderVolume.getValueTo(), volume.ordinal())));
        sliderVolume.setStepSize(1);
        // The slider value is a Volume ordinal, so the label shows that Volume's title.
        sliderVolume.setLabelFormatter(value -> mContext.getResources().getString(Volume.values()[(int) value].getTitleRes()));

        // Collects distinct options, first from the quick menus and then from each group, in
        // first-seen order using equals via contains.
        List<AbstFormScannerOption> options = new ArrayList<>();
        for (BaseSub sub : main.getQuickMenus()){
            if (sub instanceof FormSub){
                FormSub fsub = (FormSub)sub;
                if (fsub.getOption() != null && !options.contains(fsub.getOption())){
                    options.add(fsub.getOption());
                }
            }
        }
        for (AbstSubGroup group : main.getGroups()){
            for (BaseSub sub : group.getSubs()){
                if (sub instanceof FormSub){
                    FormSub fsub = (FormSub)sub;
                    if (fsub.getOption() != null && !options.contains(fsub.getOption())){
                        options.add(fsub.getOption());
                    }
                }
            }
        }

        // The power header shows whenever any option was found, even if every option is later
        // skipped.
        dialogView.findViewById(R.id.dlg_scanner_option_header_power).setVisibility((options.size() != 0 ? View.VISIBLE : View.GONE));

        for (AbstFormScannerOption option : options){
            Power power = setting.getPower(option);
            // Options without a power in the loaded setting get no row and keep their value on
            // save.
            if (power == null){
                continue;
            }

            // Encode and tag-write options never get a power slider, so the dialog never changes
            // their power.
            if (    option.titleRes() == R.string.submenu_title_cmn_rfiduid_encode ||
                    option.titleRes() == R.string.sub_title_cmn_tag_write) {
                continue;
            }

            View item = View.inflate(mContext, R.layout.dlg_scanner_option_item, null);
            TextView title = item.findViewById(R.id.dlg_scanner_option_item_title);
            title.setText(mContext.getString(option.titleRes()));
            // The option is kept on the title view so the confirm handler can map each slider back
            // to its option.
            title.setTag(option);

            Slider slider = item.findViewById(R.id.dlg_scanner_option_item_slider);

            slider.setValueFrom(Power.min(this).ordinal());
            slider.setValueTo(Power.max(this).ordinal());
            int val = power.ordinal();
            if (val > slider.getValueTo())
                val = (int)slider.getValueTo();
            else if (val < slider.getValueFrom())
                val = (int)slider.getValueFrom();
            slider.setValue(val);
            slider.setStepSize(1);
            // Shows ordinal plus one, so ordinal 0 reads as "1".
            slider.setLabelFormatter(value -> String.valueOf(((int) value) + 1));

            powers.add(item);
            list.addView(item);
        }

        // Confirm order: custom prefs are set and applied, volume goes to both this instance and
        // the setting, powers are read from the rows, the setting is saved, and only then is the
        // current form's option pushed.
        UsDlgSimple.build(mContext, (AbstListenDialog.OnListenDialogListener) () -> {

            if (customRows.size() != 0){
                for (Map.Entry<ScannerCustomPref, View> row : customRows.entrySet()){
                    if (row.getKey() instanceof ScannerCustomPref.BoolValue){
                        ((ScannerCustomPref.BoolValue)row.getKey()).set(((CheckBox) row.getValue()).isChecked());
                    } else if (row.getKey() instanceof ScannerCustomPref.IntValue){
                        ((ScannerCustomPref.IntValue)row.getKey()).set(Integer.parseInt(((UsSpinner)row.getValue()).getSelectedCDS().getCode()));
                    }
                    applyCustomSetting(row.getKey());
                }
            }
            // The slider value is an ordinal, so it indexes Volume.values() directly.
            Volume vol = Volume.values()[(int)sliderVolume.getValue()];
            setVolume(vol);
            setting.setVolume(vol);

            for (View item : powers){
                TextView title = (TextView) item.findViewById(R.id.dlg_scanner_option_item_title);
                Slider slider = (Slider) item.findViewById(R.id.dlg_scanner_option_item_slider);
                setting.setPower((AbstFormScannerOption) title.getTag(), Power.values()[(int)slider.getValue()]);
            }

            saveSetting(setting);

            if (type != null && type instanceof FormSub) {
                AbstFormScannerOption option = ((FormSub) type).getOption();
                if (option != null) {
                    setScannerSetting(option);
                }
            }
        }).setView(dialogView).setNegativeButton().setTitle(R.string.scanner_option).setUnRegistAutoCloseDialog(true).show();
    }

    public abstract boolean isConnected();
    public abstract void start();
    public abstract void stop();
    public abstract void disconnect();

    public void onModeChange(){}
    public abstract void release(boolean disconnect);
    public void Dispose(){}

    public void waitUntilReading(boolean enable){ waitUntilReading = enable; }
    public void continousReading(boolean enable){ continousReading = enable; }
    public void onlyNewTag(boolean enable){ this.onlyNewTag = enable; }
    public void allPassTag (boolean all){
        isAllPassTag = all;
    }
    public void setFilter(Filter filter){
        mFilter = filter;
    }

    /**
     * MUTE plays nothing; any other volume is converted through this scanner's own volume mapping.
     */
    public void playSound(SoundHelper.Type type) {
        if (mVolume != Volume.MUTE) playSound(type, mVolume.value(this));
    }

    public static void playSound(SoundHelper.Type type, float vol){
        SoundHelper.Play(type, vol);
    }

    /**
     * Defaults for scanners without a status report, battery query or remove-search support;
     * subclasses override them as needed.
     */
    public PdaReaderStatusReport getReaderStatus(){ return null; }
    public void requestBatteryState(){}

    public boolean useRemoveSearch(){ return false; }

    public String getBluebirdRFR900Serialnum(){return "N/A";}
}
