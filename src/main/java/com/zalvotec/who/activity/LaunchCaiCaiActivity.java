/*
 * Screen for creating a CaiCai from a question, a deadline and between two and twenty-six lettered
 * options. Option rows are built in code and kept in optionInputs so that createCaiCai can read
 * them in order. createCaiCai validates the form, asks for confirmation and then posts the
 * request. The screen closes only when the server answers "success".
 */
package com.zalvotec.who.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.beldavia.Tool;
import com.beldavia.request.CaiCaiCreateRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.tools.DateTimePickDialogUtil;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.who.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchCaiCaiActivity extends BaseActivity
{

    @InjectView(R.id.ll_add)
    LinearLayout llAdd;

    @InjectView(R.id.et_time)
    EditText etTime;

    @InjectView(R.id.et_content)
    EditText etContent;

    /**
     * Row labels, one per option; their count also caps how many option rows addOptionInput will
     * create.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z",};

    /**
     * Screen density used to turn dp sizes into pixels; with a density of 2, the 40 dp row becomes
     * 80 px.
     */
    private float density;

    /**
     * Option inputs in display order; the index of each entry matches the letter shown beside it.
     */
    private List<EditText> optionInputs = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_caicai);

        ButterKnife.inject(this);
        density = Tool.getDensity(this);
        // Two rows are shown from the start, matching the minimum of two options checked in
        // createCaiCai.
        addOptionInput();
        addOptionInput();
    }

    /**
     * Returns without adding once all 26 letters are used. The label letter is chosen from the
     * list size before the new input is added, so with two rows present the third row is labelled
     * C.
     */
    @OnClick(R.id.tv_add)
    protected void addOptionInput()
    {
        if (optionInputs.size() >= letters.length)
        {
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (40 * density));
        linearLayoutParams.setMargins(0 , (int)(10 * density), 0, 0);
        layout.setLayoutParams(linearLayoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.setPadding((int) (10 * density), 0, 0, 0);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(textLayoutParams);
        textView.setPadding(0, 0, 0, 0);
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setText((letters[optionInputs.size()] + "、"));

        EditText editText = new EditText(this);
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        editLayoutParams.setMargins(0, 0, 0, 0);
        editText.setLayoutParams(editLayoutParams);
        editText.setPadding(0, 0, 0, 0);
        editText.setBackgroundResource(0);
        editText.setTextSize(14);
        editText.setTextColor(Color.parseColor("#666666"));
        editText.setHint("输入选项内容（必填）");
        editText.setHintTextColor(Color.parseColor("#cccccc"));
        editText.setSingleLine(true);

        optionInputs.add(editText);

        layout.addView(textView);
        layout.addView(editText);
        llAdd.addView(layout);
    }

    /**
     * Opens the picker seeded with the current time in the same 年/月/日 pattern that createCaiCai
     * later turns into a plain date-time string.
     */
    @OnClick(R.id.et_time)
    protected void setTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, time);
        dateTimePicKDialog.showPicker(etTime);
    }

    /**
     * On result code 0 the body must contain both answer and desc. If either is missing, getString
     * throws a JSONException that is only logged, and no toast appears. desc is always shown, but
     * the screen closes only when answer is "success".
     */
    private void createCaiCai(String question, String end_time, JSONArray options)
    {
        InternetClient networkClient = InternetClient.getInstance(getApplicationContext());
        CaiCaiCreateRequest caiCaiCreateRequest = new CaiCaiCreateRequest(question, end_time, options);
        PublicRequest request = new PublicRequest(caiCaiCreateRequest);
        networkClient.postRequest(request, new InternetClient.NetworkCallback()
        {
            @Override
            public void onSuccess(RequestBase requestBase, Object result)
            {
                handleResponse(requestBase, (String) result);
            }

            public void handleResponse(RequestBase<String> request, String response)
            {
                if (Tool.getResultCode(response) == 0)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        final String answer = jsonObject.getString("answer");
                        final String desc = jsonObject.getString("desc");
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                Toast.makeText(LaunchCaiCaiActivity.this, desc, Toast.LENGTH_SHORT).show();
                                if (answer.equals("success"))
                                {
                                    finish();
                                }
                            }
                        });

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse networkResponse)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(LaunchCaiCaiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty question, unchanged default time
     * text, then fewer than two filled options. Nothing is sent until the dialog's confirm button
     * is pressed; cancel only dismisses it.
     */
    @OnClick(R.id.right_button)
    protected void createCaiCai()
    {
        final String question = etContent.getText().toString();
        if (TextUtils.isEmpty(question))
        {
            Toast.makeText(this, "请填写猜猜题目", Toast.LENGTH_SHORT).show();
            return;
        }

        String time = etTime.getText().toString();

        if (time.equals(getResources().getString(R.string.create_caicai_time_def_text)))
        {
            Toast.makeText(this, "请选择截止投注时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // A picked value of the form yyyy年MM月dd日 HH:mm becomes yyyy-MM-dd HH:mm:00.
        time = time.replace("年", "-");
        time = time.replace("月", "-");
        time = time.replace("日", "") + ":00";

        final String end_time = time;

        final JSONArray options = new JSONArray();
        // Empty rows are skipped and the rest close up. With A and C filled and B empty, two
        // options are sent, and C's text becomes the second.
        for (int i = 0; i < optionInputs.size(); i++)
        {
            String option = optionInputs.get(i).getText().toString();
            if (!TextUtils.isEmpty(option))
            {
                options.put(option);
            }
        }

        if (options.length() < 2)
        {
            Toast.makeText(this, "请输入两个或两个以上的有效选项", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this).setTitle("请确认信息无误").setMessage("发布成功之后，就不能再修改啦").setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                createCaiCai(question, end_time, options);
            }
        }).setNegativeButton("取消", null).create().show();
    }

    @OnClick(R.id.left_button)
    protected void quit()
    {
        finish();
    }


}
