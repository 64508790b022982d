/*
 * Runs a one-day travel expense form: start and closing odometer readings, place visited,
 * travelling amount and other expenses, all posted to the server's add_expense_details endpoint.
 * Text watchers keep tv_total_kilometer at the rounded reading difference and tv_total_amount at
 * the rounded sum of the two amounts as the user types. Submit copies the fields into string
 * fields, checks them in a fixed order, reformats the amounts and, when a connection is reported,
 * queues a Volley POST whose getParams reads those same fields. The date defaults to today, can be
 * moved back up to two days by a picker, and is sent as strExpenseDate.
 */
package com.welsatra.making.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.making.activity.Act_Home;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Fragment_Expense_Master extends Fragment implements View.OnClickListener{

	private View myview;
	private Class_ConnectionDetector cd;
	private ClassGlobal classGlobal;
    private int fractionLimit ;
	TextView tv_expenses_date,tv_starting_kilometer,tv_visited_place,tv_closing_kilometer,tv_total_kilometer,
	tv_travaling_amount,tv_other_expenses,tv_carpenter_meet_expenses,tv_total_amount,tv_expenses_date_text,
	tv_date_text,tv_daily_total,tv_total_amount_text;
	private ProgressDialog dialog;
	private LinearLayout coordinatorLayout;
	/**
	 * Holds the response's status flag as the text "true" or "false"; ParseJSON sets it.
	 */
	private String user_id,user_name,status;
	EditText et_other_expenses,et_starting_kilometer,et_closing_kilometer,et_travaling_amount,et_visited_place;
	/**
	 * Of these, only travaling_amount1 and other_expenses1 are assigned on submit; the constructor
	 * zeroes three others and the rest stay null.
	 */
	Double stataionary1,xerox1,courier1,other_expenses1,travaling_amount1,outstation_allowance1,miscellaneous_expenses1;
	EditText et_expenses_date,et_total_amount;
	Button bt_submit;
	/**
	 * Form values copied on submit. getParams reads them only when Volley builds the request body,
	 * so they must be set before add_details_expenses_master is called.
	 */
	private String strExpenseDate,expenses_date,starting_kilometer,visited_place,closing_kilometer,total_kilometer,travaling_amount,
	other_expenses,carpenter_meet_expenses,total_amount,daily_total;
	private int year,month,day;
	/**
	 * Created afresh on each tap of the date text, so the picker always opens on today rather than
	 * on the last chosen date.
	 */
	private Calendar myCalendar;
	
	public Fragment_Expense_Master() {
		stataionary1 = xerox1 = courier1 =  0.0;
	}
	
	
	 /**
	  * Reads user_id and user_name from the "MULTIMOL" preferences, with an empty string when a
	  * key is absent, then wires the form in init before returning the inflated view.
	  */
	 public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	 {
		myview = inflater.inflate(R.layout.xml_expense_master, container, false);
		cd = new Class_ConnectionDetector(getActivity());
		classGlobal = new ClassGlobal();
		SharedPreferences shared = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
		user_id = shared.getString("user_id", "");
		user_name = shared.getString("user_name", "");
		
		init();
		// Replaces the calling thread's StrictMode policy with one that permits everything, so no
		// thread-policy violation is detected or penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		return myview;
	}
	
	
	 
	 public void init()
	 {
		 // Relies on ClassGlobal.ll_appbar already referring to a view and on the host activity's
		 // layout holding ll_logo and ll_menu; otherwise these calls throw NullPointerException.
		 ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
		 LinearLayout ll_logo = (LinearLayout) getActivity().findViewById(R.id.ll_logo);
		 LinearLayout ll_menu = (LinearLayout) getActivity().findViewById(R.id.ll_menu);
	       ll_menu.setVisibility(View.VISIBLE);
	      ll_logo.setVisibility(View.VISIBLE);
	    	   tv_expenses_date = (TextView) myview.findViewById(R.id.tv_expenses_date);
	    	   tv_expenses_date_text = (TextView) myview.findViewById(R.id.tv_expenses_date_text);
	    	   tv_starting_kilometer = (TextView) myview.findViewById(R.id.tv_starting_kilometer);
	    	   tv_visited_place = (TextView) myview.findViewById(R.id.tv_visited_place);
	    	   tv_closing_kilometer = (TextView) myview.findViewById(R.id.tv_closing_kilometer);
	    	   tv_total_kilometer = (TextView) myview.findViewById(R.id.tv_total_kilometer);
	    	   tv_travaling_amount = (TextView) myview.findViewById(R.id.tv_travaling_amount);
	    	   tv_other_expenses = (TextView) myview.findViewById(R.id.tv_other_expenses);
	    	   tv_expenses_date_text = (TextView) myview.findViewById(R.id.tv_expenses_date_text);
	    	   tv_total_amount = (TextView) myview.findViewById(R.id.tv_total_amount);
	    	   tv_total_amount_text = (TextView) myview.findViewById(R.id.tv_total_amount_text);
	    	   coordinatorLayout = (LinearLayout) myview.findViewById(R.id.coordinatorLayout);
		       TextView tv_logo = (TextView) getActivity().findViewById(R.id.tv_logo);
		       
		      
		       et_starting_kilometer = (EditText) myview.findViewById(R.id.et_starting_kilometer);
		       et_visited_place = (EditText) myview.findViewById(R.id.et_visited_place);
		       et_closing_kilometer = (EditText) myview.findViewById(R.id.et_closing_kilometer);
		       et_travaling_amount = (EditText) myview.findViewById(R.id.et_travaling_amount);
		       et_other_expenses = (EditText) myview.findViewById(R.id.et_other_expenses);
		       
		       // The kilometre fields recalculate the kilometre total and the amount fields
		       // recalculate the money total, on every text change.
		       calTexhChangeListeners(et_starting_kilometer);
		       calTexhChangeListeners(et_closing_kilometer);
		       addTexhChangeListeners(et_travaling_amount);
		       addTexhChangeListeners(et_other_expenses);
		       
		       // Both date strings come from the same instant, so the shown date and the sent date
		       // agree until the picker changes them.
		       Calendar c = Calendar.getInstance();
		       System.out.println("Current time => " + c.getTime());
		  	   SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy EEEE");
		  	   String formattedDate = df.format(c.getTime());
		  	    tv_expenses_date.setText(formattedDate);
		  	   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			   strExpenseDate = format.format(c.getTime());
		  	   
		       bt_submit = (Button) myview.findViewById(R.id.bt_submit);
		       bt_submit.setOnClickListener(this);
		       tv_expenses_date.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myCalendar = Calendar.getInstance();
						// The listener passed here is the date field below; it writes into the
						// same myCalendar this handler just created.
						DatePickerDialog dialog = new DatePickerDialog(getActivity(),date, myCalendar
					                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					                myCalendar.get(Calendar.DAY_OF_MONTH));
						// only allow dates from two days ago onwards
						Calendar newCalendar = Calendar.getInstance();
						newCalendar.add(Calendar.DATE, -2);
						dialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
						dialog.show();
					}
				});
		       tv_expenses_date.setFocusable(false);
	 }
	
	 /**
	  * Only this picker calls the listener, so myCalendar has always been created by the click
	  * handler first; monthOfYear is zero-based, matching Calendar.MONTH.
	  */
	 private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
	  {
	 
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	        	 myCalendar.set(Calendar.YEAR, year);
	        	 myCalendar.set(Calendar.MONTH, monthOfYear);
	        	 myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            String myFormat = "dd-MM-yyyy EEEE";
	            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
	            tv_expenses_date.setText( sdf.format(myCalendar.getTime()));
	            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	            // Keeps the server-format date in step with the displayed one; this is the value
	            // getParams sends.
	            strExpenseDate = format.format(myCalendar.getTime());
	        }
	 
	    };
	    
	    /**
	     * Shows a non-cancelable progress dialog, then queues the POST. Both callbacks dismiss the
	     * dialog before doing anything else, so it cannot stay up after a reply or an error.
	     */
	    public void add_details_expenses_master() {
	        dialog = new ProgressDialog(
					getActivity());

		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Wait while loading..!!");
		dialog.setCancelable(false);

		dialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"add_expense_details",
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	dialog.dismiss();
			        	ParseJSON(response);
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			            // Display the error message 
			        	dialog.dismiss();
			        	Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
			        }
			    }){
			    @Override
			    protected Map<String, String> getParams() 
			    { 
			            Map<String, String>  params = new HashMap<String, String>();  
			            params.put("user_id",user_id);
			            // The date sent is strExpenseDate in yyyy-MM-dd form, not the
			            // expenses_date text read on submit.
			            params.put("expenses_date",strExpenseDate);
			            params.put("starting_kilometer",starting_kilometer);
			            params.put("visited_place",visited_place);
			            params.put("closing_kilometer",closing_kilometer);
			            params.put("total_kilometer",total_kilometer);
			            params.put("travaling_amount",travaling_amount);
			            params.put("other_expenses",other_expenses);
			            params.put("total_amount",total_amount);
			            return params; 
			    }  
			};
			// Sets a 25000 ms initial timeout and keeps Volley's default retry count and backoff
			// multiplier.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
			        25000, 
			        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
			        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestQueue queue = ((App) getActivity().getApplication()).getRequestQueue();
			queue.add(stringRequest);
	    }
	    /**
	     * Turns the server reply into navigation or a toast. A non-JSON body or a missing or
	     * non-boolean "status" throws, and the catch shows the generic error toast.
	     */
	    private void ParseJSON(String jsonData)
		{
			String msg = "";
			try
			{
				JSONObject jsonObject = new JSONObject(jsonData);
				status = jsonObject.getBoolean("status") + "";

				if (status.equals("true"))
				{
					// On success a "message" key must also be present; without it getString
					// throws, and the catch shows the error toast instead of opening the home
					// screen.
					jsonData = jsonObject.getString("message");
					startActivity(new Intent(getActivity(), Act_Home.class));
					getActivity().finish();
					Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					msg = jsonObject.getString("message");
					// An empty server message is replaced with the generic error text, so the
					// toast is never blank.
					if (msg == null || msg.isEmpty())
					{
						msg = "Internal Server Error \nPlease try again..!";
					}
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}

			}
			catch (Exception e)
			{
				Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
			}
		}
	
	 @Override
	    public void onClick(View v) {
	        // Only the submit button is handled; clicks from other views fall through the switch
	        // and do nothing.
	        switch (v.getId()) {
	           
	            case R.id.bt_submit:
	            	// An empty amount field is set to "0" so it parses below. setText also fires the
	            	// TextWatcher, so the total is recalculated first.
	            	if(et_travaling_amount.getText().toString().equals("")){
						et_travaling_amount.setText("0");
					}
	            	if(et_other_expenses.getText().toString().equals("")){
						et_other_expenses.setText("0");
					}
	            	   // Keeps at most two fraction digits and drops trailing zeros, e.g. 100.0
	            	   // becomes "100" and 3.456 becomes "3.46", using the default locale's
	            	   // decimal separator.
	            	   DecimalFormat newFormat = new DecimalFormat("##.##");
	            	   // expenses_date serves only the emptiness check below.
	            	   expenses_date = tv_expenses_date_text.getText().toString().trim();
	            	   starting_kilometer = et_starting_kilometer.getText().toString().trim();
	            	   visited_place = et_visited_place.getText().toString().trim();
	            	   closing_kilometer = et_closing_kilometer.getText().toString().trim();
	            	   total_kilometer = tv_total_kilometer.getText().toString().trim();
	            	   travaling_amount = et_travaling_amount.getText().toString().trim();
	            	   other_expenses = et_other_expenses.getText().toString().trim();
	            	   total_amount = tv_total_amount.getText().toString().trim();
	            	   double cl_km = 0.0,s_km = 0.0;
	       		    // The parsed total_kilometer is discarded, so that line only checks that the
	       		    // text parses. A failed parse of a filled reading is reported below.
	       		    boolean km_parsed = true;
	       		    try {
	       			 if (total_kilometer.length() != 0) {
	       				 Double.parseDouble(total_kilometer);
	       			 }
	          			 cl_km = Double.parseDouble(closing_kilometer);
	       			 s_km = Double.parseDouble(starting_kilometer);
	       			 }catch (Exception e) {
	       				e.printStackTrace();
	       				km_parsed = false;
	       			 }
	            	    // Checks run in a fixed order, and only the first failing one is reported:
	            	    // date, start km, place, closing km, readings are numbers, closing not below
	            	    // start, then total.
	            	    if(expenses_date.equals("") || expenses_date.length() == 0){
			             Toast.makeText(getActivity(), "Please Enter Expenses Date..!", Toast.LENGTH_SHORT).show();
			             et_expenses_date.requestFocus();
			          }else if(starting_kilometer.equals("0") || starting_kilometer.length() == 0){
			            	 Toast.makeText(getActivity(), "Please Enter Starting Kilometer..!", Toast.LENGTH_SHORT).show();
			            	 et_starting_kilometer.requestFocus();
			             }else if(visited_place.equals("0") || visited_place.equals("")){
			            	  Toast.makeText(getActivity(), "Please Enter Place visited!", Toast.LENGTH_SHORT).show();
			            	  et_visited_place.requestFocus();
			             }else if(closing_kilometer.equals("0") || closing_kilometer.length() == 0){
			            	  Toast.makeText(getActivity(), "Please Enter Closing Kilometer..!", Toast.LENGTH_SHORT).show();
			            	  et_closing_kilometer.requestFocus();
			             }else if(!km_parsed) {
			            	 Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
			             }else if(cl_km < s_km) {
			            	 Toast.makeText(getActivity(), "Closing KM Cannot Be Less Than Starting KM", Toast.LENGTH_SHORT).show();
			            	 et_closing_kilometer.requestFocus();
			             }else if(total_amount.equals("0")){
			            	 Toast.makeText(getActivity(), "Total Amount Should Be Greater Than 0  ....!", Toast.LENGTH_SHORT).show();
			             }else{
			           // An unparsable amount throws here, and nothing is sent. Nothing is sent
			           // either when there is no connection, and neither case shows a message.
			           try {
			            	travaling_amount1 = Double.parseDouble(travaling_amount);
				            other_expenses1 = Double.parseDouble(other_expenses);
				    	   

					     // The reformatted strings replace the raw ones that getParams sends; the
					     // total sent stays the rounded integer text, e.g. "12.5" and "3" send a
					     // total of "16".
					     travaling_amount = newFormat.format(travaling_amount1);
					     other_expenses = newFormat.format(other_expenses1);
					     if (cd.isConnectingToInternet())
						 {
						   add_details_expenses_master();
						 }
			           } catch (Exception e) {
							e.printStackTrace();
						}
			              
			        }
		            break;
	        }
	    }
	 /**
	  * Sums the two amount fields, treating an empty field as 0 and an unparsable one as 0 with a
	  * toast, e.g. "10.4" and "" show "10", and typing "." alone triggers the number toast.
	  */
	 public void calculate_total(){
	          
		          String str_travaling_amount = et_travaling_amount.getText().toString();
		          String str_other_expenses=et_other_expenses.getText().toString();
		         
		         double sum = 0.0;
		         
		        if (str_travaling_amount.equals("") || str_travaling_amount.length() == 0) {
							
						} else {
							try {

								double n1 = Double
										.parseDouble(str_travaling_amount);
								sum = sum + n1;
							} catch (NumberFormatException e) {
								sum= sum + 0.0;
								Toast.makeText(
										getActivity(),
										"please enter number \nPlease try again..!",
										Toast.LENGTH_SHORT).show();
							}
			}
				if (str_other_expenses.equals("") || str_other_expenses.length() == 0) {
						sum= sum + 0.0;
				} else {
						try {

							double n2 = Double.parseDouble(str_other_expenses);
							sum = sum + n2;

						} catch (Exception e) {
							Toast.makeText(
										getActivity(),
										"please enter number \nPlease try again..!",
										Toast.LENGTH_SHORT).show();
									}
						}
				try {

					// Math.round returns a long; the int cast keeps only its low 32 bits, so sums
					// beyond int range wrap.
					int total_amt=(int) Math.round(sum);
					tv_total_amount.setText(String.valueOf(total_amt));
					} catch (Exception e) {
							e.printStackTrace();
								}
	 }
	 
	 /**
	  * The watcher fires on every change, including setText calls made in code, such as the "0"
	  * filled in on submit.
	  */
	 public void addTexhChangeListeners(EditText editText) {
	        editText.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	calculate_total();
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }

	        });
	    }
	 
	 /**
	  * Same wiring as addTexhChangeListeners, but it recalculates the kilometre total.
	  */
	 public void calTexhChangeListeners(EditText editText) {
	        editText.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	calculate_total_kilometer();
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }

	        });
	    }
	 
	 /**
	  * Shows closing minus starting, rounded, only when both readings are filled; otherwise it
	  * shows 0.
	  */
	 public void calculate_total_kilometer(){
		          
		         String str_starting_kilometer = et_starting_kilometer.getText().toString();
		         String str_closing_kilometer = et_closing_kilometer.getText().toString();
		         double diff = 0.0;
		         
		         if ((!str_starting_kilometer.equals("")) && str_starting_kilometer.length() != 0 &&(!str_closing_kilometer.equals(""))&& str_closing_kilometer.length() != 0) {
						
		        	 try {
							
		        		    double startKI = Double.parseDouble(str_starting_kilometer);
	                        double clsoingKI = Double.parseDouble(str_closing_kilometer);
	                        // The difference can be negative, e.g. start 120 and closing 100 show
	                        // -20; a parse failure leaves diff at 0 and shows a toast.
	                        diff = clsoingKI-startKI;
	                
						} catch (NumberFormatException e) {
							
							Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();	
						}
			}
		    	try {

		    		int tot_km=(int) Math.round(diff);
					tv_total_kilometer.setText(String.valueOf(tot_km));
				} catch (Exception e) {
			    e.printStackTrace();
				}
	    } 
	

	/**
	 * Both lifecycle hooks call the ClassGlobal background handlers before the superclass
	 * handling.
	 */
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
