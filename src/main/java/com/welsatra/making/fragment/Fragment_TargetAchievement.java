/*
 * Shows an employee's sales against target for a chosen month as four text values and a pie chart.
 * The month spinner holds a placeholder, then the current month and the five before it, and the
 * current month is selected first. Choosing a real month while online sends the employee id, month
 * number and year to the server; the response is kept in targetAchievement, fills the texts, and
 * then setPieChartData draws two slices from the same object. Chart styling is set once in
 * initializePieChart before any data arrives, and each response replaces the chart data.
 */
package com.welsatra.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.model.Months;
import com.welsatra.model.TargetAchievement;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_TargetAchievement extends Fragment {
    View rootView;
    Spinner spMonth;
    private PieChart pieChart;
    /**
     * Index 0 is the "SELECT MONTH" placeholder with month number 0; indexes 1 to 6 run from the
     * current month backwards.
     */
    ArrayList<Months> monthsArrayList = new ArrayList<>();
    ArrayAdapter<Months> monthsArrayAdapter;
    Class_ConnectionDetector cd;
    TextView tvTarget, tvSales, tvBlance, tvSalesPercentage;
    Typeface typeface;
    /**
     * Latest server result; it must be set before setPieChartData, which reads it.
     */
    TargetAchievement targetAchievement;

    String empId = "";
    /**
     * Set from the selected Months; only monthNo and targetForYear are sent with the request.
     */
    String targetForMonth = "";
    String monthNo = "";
    String targetForYear = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_target_achievement, container, false);

        cd = new Class_ConnectionDetector(getActivity());

        empId = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE)
                .getString("user_id", "");

        init();

        return rootView;
    }

    private void init() {
        spMonth = rootView.findViewById(R.id.spMonth);
        pieChart = rootView.findViewById(R.id.pieChart);

        tvTarget = rootView.findViewById(R.id.tvTarget);
        tvSales = rootView.findViewById(R.id.tvSales);
        tvBlance = rootView.findViewById(R.id.tvBlance);
        tvSalesPercentage = rootView.findViewById(R.id.tvSalesPercentage);

        // ArrayAdapter shows each Months item through its toString, and it is backed by
        // monthsArrayList, so spinner positions match list indexes.
        monthsArrayAdapter = new ArrayAdapter<Months>(getActivity(), R.layout.spinner_dropdown, monthsArrayList);
        monthsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spMonth.setAdapter(monthsArrayAdapter);

        // Loaded before initializePieChart and setPieChartData, which both apply it to chart text.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");

        // The adapter must already be attached, because this notifies it and sets the spinner
        // selection.
        generatePreviousMonths();
        initializePieChart();

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Months objMonth = monthsArrayList.get(position);

                if (objMonth != null) {
                    targetForMonth = objMonth.getMonthName();
                    monthNo = String.valueOf(objMonth.getMonthNo());
                    targetForYear = objMonth.getYear();

                    // The placeholder has monthNo "0" and shows this toast; being offline shows
                    // the same toast too.
                    if (!monthNo.equals("") && !monthNo.equals("0") && cd.isConnectingToInternet()) {
                        getEmployeeAchievement();
                    } else {
                        Toast.makeText(getActivity(), "Please Select Month.!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void generatePreviousMonths() {
        // Starts at the current month and steps back one month per loop.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM", java.util.Locale.US);
        SimpleDateFormat year_date = new SimpleDateFormat("yyyy", java.util.Locale.US);

        Months objMonth = new Months();
        objMonth.setMonthName("SELECT MONTH");
        objMonth.setYear("");
        objMonth.setMonthNo(0);

        // A recreated view fills the same list again, so it starts empty.
        monthsArrayList.clear();
        monthsArrayList.add(objMonth);
        for (int i = 0; i < 6; i++) {
            String month_name = month_date.format(cal.getTime());
            String year_name = year_date.format(cal.getTime());
            // Calendar.MONTH counts from 0, so March gives 2 and is stored as month number 3.
            int monthNumber = cal.get(Calendar.MONTH);

            Months objNextMonth = new Months();
            objNextMonth.setMonthName(month_name);
            objNextMonth.setYear(year_name);
            objNextMonth.setMonthNo(monthNumber + 1);

            monthsArrayList.add(objNextMonth);
            // Stepping back from January moves to December, and year_date then formats the earlier
            // year, so every entry carries its own year.
            cal.add(Calendar.MONTH, -1);
        }

        monthsArrayAdapter.notifyDataSetChanged();

        // Index 1 is the current month, the first real entry after the placeholder.
        spMonth.setSelection(1);
    }

    private void initializePieChart() {
        // The chart shows each slice as its share of the total, and PercentFormatter adds the
        // percent sign.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterTextTypeface(typeface);
        pieChart.setCenterText("Targets &\nAchievements");

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the chart radius, so the transparent ring shows between 58
        // and 65 percent.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(65f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        // Plays the chart's entry animation over 3500 ms.
        pieChart.animateY(3500, Easing.EaseInOutQuad);

        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTypeface(typeface);
        pieChart.setEntryLabelTextSize(12f);
    }

    private void getEmployeeAchievement() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");
        // Cannot be dismissed by the user; only the callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            HashMap<String, String> map = new HashMap<>();

            // monthNo is sent as decimal text, e.g. "3" for March.
            map.put("empId", empId);
            map.put("monthNo", monthNo);
            map.put("targetForYear", targetForYear);

            MyRetrofit.getRetrofitAPI().getEmployeeAchievement(map).enqueue(new Callback<BaseRetroResponse<TargetAchievement>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<TargetAchievement>> call, Response<BaseRetroResponse<TargetAchievement>> response) {
                    progressDialog.dismiss();
                    try {
                        if (response.body() != null) {
                            targetAchievement = response.body().getResult();

                            try {
                                tvTarget.setText(String.valueOf(ClassGlobal.round(targetAchievement.getTarget(), 2)));
                                tvSales.setText(String.valueOf(ClassGlobal.round(targetAchievement.getAchievedSale(), 2)));

                                // Sales above target, or a zero target, are capped at 100.00 percent
                                // with a zero balance, as in the chart. Otherwise, for example,
                                // target 200 and sales 150 give 75.00 percent and a balance of 50.00.
                                if (targetAchievement.getTarget() < targetAchievement.getAchievedSale() || targetAchievement.getTarget() == 0) {
                                    tvSalesPercentage.setText("100.00");
                                    tvBlance.setText("0.00");
                                } else {
                                    // The division is done in float and then widened to double;
                                    // target 200 and sales 150 give 75.0.
                                    Double salePer = (double) ((targetAchievement.getAchievedSale() / targetAchievement.getTarget()) * 100);
                                    tvSalesPercentage.setText(String.valueOf(ClassGlobal.round(salePer, 2)));

                                    // Never negative here, since this branch runs only when sales
                                    // do not exceed a nonzero target.
                                    double blance = targetAchievement.getTarget() - targetAchievement.getAchievedSale();
                                    tvBlance.setText(String.valueOf(ClassGlobal.round(blance, 2)));
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }


                            setPieChartData();
                        } else {
                            Toast.makeText(getActivity(), "No Record Found ...!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<TargetAchievement>> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the same caps as the texts: target 200 and sales 150 give Sales 75 and Target 25, while
     * sales above target or a zero target give Sales 100 and Target 0.
     */
    private void setPieChartData() {
        ArrayList<PieEntry> entries = new ArrayList<>();

        float targetPercentage = 0;
        float salesPercentage = 0;

        float target = targetAchievement.getTarget();
        float sales = targetAchievement.getAchievedSale();

        if (sales > target || target == 0) {
            targetPercentage = 0;
            salesPercentage = 100;
        } else {
            salesPercentage = (sales / target) * 100;
            targetPercentage = 100 - salesPercentage;
        }

        // With no sales, only the Target slice is drawn, at 100; with a Sales slice of 100, a zero
        // Target slice is still added.
        if (salesPercentage > 0) {
            entries.add(new PieEntry(targetPercentage, "Target"));
            entries.add(new PieEntry(salesPercentage, "Sales"));
        } else {
            entries.add(new PieEntry(targetPercentage, "Target"));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Targets and Achievements");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setIconsOffset(new MPPointF(0, 40));

        ArrayList<Integer> colors = new ArrayList<>();

        // Colours follow entry order: the first goes to Target and the second to Sales.
        colors.add(Color.rgb(236, 190, 53));
        colors.add(Color.rgb(141, 194, 80));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(typeface);
        // Replaces the previous month's data.
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        // invalidate forces a redraw so the new data shows at once.
        pieChart.invalidate();
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }
}
