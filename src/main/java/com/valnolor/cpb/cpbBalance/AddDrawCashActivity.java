/*
 * Collects the bank, province, city and branch for a new withdrawal card. The first request sends
 * empty choices, and the reply's defaults fill the selection. After a bank or address change is
 * confirmed, the same request is sent again; its defaults replace bankCode, provName and cityName
 * and reload the branch list. One picker with two wheels serves all three choices, and picking
 * records which one is open. A successful add returns RESULT_OK to the caller and closes the page.
 */
package com.valnolor.cpb.cpbBalance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.wheel.AddressInfoAdapter;
import com.valnolor.cpb.wheel.ArrayWheelAdapter;
import com.valnolor.cpb.wheel.OnWheelChangedListener;
import com.valnolor.cpb.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.NetworkRequestManager;

/**
 * 添加提现银行卡：用滚轮选择开户银行、所在省市和开户支行
 */
public class AddDrawCashActivity extends BaseActivity {
    /** 支行滚轮打开时为true，滚轮项按屏幕宽度截短 */
    public static boolean opeanBranchBank;
    /** 省市滚轮打开时为true，滚轮项按半屏宽度截短 */
    public static boolean opeanAddress;

    /**
     * These are the values of picking; 0 means no picker is open.
     */
    private static final int PICK_BANK = 1;
    private static final int PICK_ADDRESS = 2;
    private static final int PICK_BRANCH = 3;

    private TextView bank_id;
    private TextView address_id;
    private TextView branch_id;
    private CEditText card_no_id;
    private View picker_id;
    private WheelView wheel_first;
    private WheelView wheel_second;

    private WithdrawBankAreaInfo.Body areaInfo;
    private int picking;
    private String bankCode = "";
    private String provName = "";
    private String cityName = "";
    private String branchName = "";
    /**
     * True when the chosen bank's needBranch is "1"; in that case a branch must be chosen before
     * submitting.
     */
    private boolean needBranch;

    private void post(RequestInfo request, HashMap<String, String> postParams, Class<?> resClass) {
        // A new manager is made per request with this page as the callback, so replies arrive in
        // BaseActivity.callBack. The operation type is also sent as a parameter.
        NetworkRequestManager requestManager = new NetworkRequestManager(this);
        postParams.put("operationType", request.getOperationType());
        requestManager.requestTyped(getResources().getString(R.string.service_platform),
                request.getOperationType(), postParams, resClass, null);
    }

    /** 银行、省市列表和所选银行在所选城市的支行 */
    private void getWithdrawBankAreaInfo(String bank, String prov, String city) {
        HashMap<String, String> postParams = App.instance().postParams();
        postParams.put("bankCode", bank);
        postParams.put("provName", prov);
        postParams.put("cityName", city);
        showWaitDialog("");
        post(RequestInfo.GET_WITH_DRAW_BANKAREA_INFO, postParams, WithdrawBankAreaInfo.class);
    }

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String tag) {
        hideWaitDialog();
        // A failed reply to either request only shows the server message; the current selection is
        // left as it was.
        if (baseRes.head.code != NetworkResultInfo.SUCCESS.getValue()) {
            showNoteDialog(null, baseRes.head.msg);
        } else if (RequestInfo.GET_WITH_DRAW_BANKAREA_INFO.getOperationType().equals(operationType)) {
            areaInfo = ((WithdrawBankAreaInfo) baseRes).getBody();
            bankCode = areaInfo.getDefaultBankCode();
            provName = areaInfo.getDefaultProvName();
            cityName = areaInfo.getDefaultCityName();
            bank_id.setText(areaInfo.getDefaultBankName());
            address_id.setText(provName + " " + cityName);
            // Reset before the scan, so a bank code missing from the list means no branch is
            // needed; if several banks share the code, the last one decides.
            needBranch = false;
            for (WithdrawBankAreaInfo.Body.Banks bank : areaInfo.getBanks()) {
                if (bank.getCode().equals(bankCode)) {
                    needBranch = "1".equals(bank.getNeedBranch());
                }
            }
            List<WithdrawBankAreaInfo.Branch> branches = areaInfo.getBranches();
            // Example: a bank that needs a branch, with branches [X, Y], selects X and shows the
            // row; a bank that needs none clears the name and hides the row.
            branchName = needBranch && !branches.isEmpty() ? branches.get(0).getBranchName() : "";
            branch_id.setText(branchName);
            branch_id.setVisibility(needBranch ? View.VISIBLE : View.GONE);
        } else if (RequestInfo.ADD_WITHDRAW_CARD.getOperationType().equals(operationType)) {
            // CpbBalanceAccount opens this page with request code 1 and reloads its cards on
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    private String[] provinceNames() {
        ArrayList<String> names = new ArrayList<String>();
        // Names follow the list order, so a wheel index is also an index into getProvinces and
        // getCities.
        for (WithdrawBankAreaInfo.Body.Provinces province : areaInfo.getProvinces()) {
            names.add(province.getName());
        }
        return names.toArray(new String[0]);
    }

    private String[] cityNames(int province) {
        ArrayList<String> names = new ArrayList<String>();
        for (WithdrawBankAreaInfo.Body.Provinces.Citity city : areaInfo.getProvinces().get(province).getCities()) {
            names.add(city.getName());
        }
        return names.toArray(new String[0]);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        // A name that is not in the list selects the first item.
        return 0;
    }

    private void openPicker(int what) {
        picking = what;
        // Only the flag for the open picker is true; both flags stay false for the bank picker.
        opeanBranchBank = what == PICK_BRANCH;
        opeanAddress = what == PICK_ADDRESS;
        wheel_second.setVisibility(what == PICK_ADDRESS ? View.VISIBLE : View.GONE);
        picker_id.setVisibility(View.VISIBLE);
    }

    public void onBank(View v) {
        if (areaInfo == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        int current = 0;
        for (WithdrawBankAreaInfo.Body.Banks bank : areaInfo.getBanks()) {
            if (bank.getCode().equals(bankCode)) {
                // names.size() before the add equals this bank's index, so current ends at the
                // selected bank or stays 0.
                current = names.size();
            }
            names.add(bank.getName());
        }
        wheel_first.setAdapter(new AddressInfoAdapter(names));
        wheel_first.setCurrentItem(current);
        openPicker(PICK_BANK);
    }

    public void onAddress(View v) {
        if (areaInfo == null) {
            return;
        }
        String[] provinces = provinceNames();
        wheel_first.setAdapter(new ArrayWheelAdapter<String>(provinces));
        wheel_first.setCurrentItem(indexOf(provinces, provName));
        // The cities are loaded here directly because the change listener only acts once picking
        // is PICK_ADDRESS, and openPicker sets that afterwards.
        String[] cities = cityNames(wheel_first.getCurrentItem());
        wheel_second.setAdapter(new ArrayWheelAdapter<String>(cities));
        wheel_second.setCurrentItem(indexOf(cities, cityName));
        openPicker(PICK_ADDRESS);
    }

    public void onBranch(View v) {
        if (areaInfo == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (WithdrawBankAreaInfo.Branch branch : areaInfo.getBranches()) {
            names.add(branch.getBranchName());
        }
        String[] branches = names.toArray(new String[0]);
        wheel_first.setAdapter(new ArrayWheelAdapter<String>(branches));
        wheel_first.setCurrentItem(indexOf(branches, branchName));
        openPicker(PICK_BRANCH);
    }

    /**
     * 滚轮选好后：换了银行或省市就重新取支行
     */
    public void onPickerOk(View v) {
        picker_id.setVisibility(View.GONE);
        int first = wheel_first.getCurrentItem();
        if (picking == PICK_BRANCH) {
            // The bounds check gives an empty name when the branch list is empty.
            branchName = first < areaInfo.getBranches().size() ? areaInfo.getBranches().get(first).getBranchName() : "";
            branch_id.setText(branchName);
        } else if (picking == PICK_ADDRESS) {
            WithdrawBankAreaInfo.Body.Provinces province = areaInfo.getProvinces().get(first);
            // The new province and city are only sent here; provName and cityName change when the
            // reply's defaults arrive.
            getWithdrawBankAreaInfo(bankCode, province.getName(),
                    province.getCities().get(wheel_second.getCurrentItem()).getName());
        } else if (picking == PICK_BANK) {
            // Keeps the current province and city while asking for the new bank's data.
            getWithdrawBankAreaInfo(areaInfo.getBanks().get(first).getCode(), provName, cityName);
        }
        // Reset here so the province listener stops reacting once the picker closes.
        picking = 0;
        opeanBranchBank = false;
        opeanAddress = false;
    }

    public void onSubmit(View v) {
        String cardNo = card_no_id.getText();
        // The checks run in order: bank, then branch (only when needBranch), then card number; the
        // first failure shows its prompt.
        if (bankCode.equals("")) {
            showNoteDialog("", "请选择开户银行");
        } else if (needBranch && branchName.equals("")) {
            showNoteDialog("", "请选择开户支行");
        } else if (cardNo.equals("")) {
            showNoteDialog("", "请填写银行卡号");
        } else {
            HashMap<String, String> postParams = App.instance().postParams();
            postParams.put("bankCode", bankCode);
            postParams.put("provName", provName);
            postParams.put("cityName", cityName);
            // branchName is sent even when empty, which is the case for banks that need no branch.
            postParams.put("branchName", branchName);
            postParams.put("cardNo", cardNo);
            showWaitDialog("");
            post(RequestInfo.ADD_WITHDRAW_CARD, postParams, BaseRes.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_draw_cash_activity);
        ((CTitle) findViewById(R.id.titleL)).setTitle("添加提现银行卡");
        bank_id = (TextView) findViewById(R.id.bank_id);
        address_id = (TextView) findViewById(R.id.address_id);
        branch_id = (TextView) findViewById(R.id.branch_id);
        card_no_id = (CEditText) findViewById(R.id.card_no_id);
        picker_id = findViewById(R.id.picker_id);
        wheel_first = (WheelView) findViewById(R.id.wheel_first);
        wheel_second = (WheelView) findViewById(R.id.wheel_second);
        // 省份变了，城市滚轮换成该省的城市
        wheel_first.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (picking == PICK_ADDRESS) {
                    // A province change rebuilds the city list for the newly selected province.
                    wheel_second.setAdapter(new ArrayWheelAdapter<String>(cityNames(newValue)));
                }
            }
        });
        // Empty bank, province and city are sent; the reply's default values then fill every
        // field.
        getWithdrawBankAreaInfo("", "", "");
    }

    @Override
    protected void onDestroy() {
        // The flags are static, so they are cleared here; otherwise they would stay set for later
        // pages if this page closed with a picker open.
        opeanBranchBank = false;
        opeanAddress = false;
        super.onDestroy();
    }

}
