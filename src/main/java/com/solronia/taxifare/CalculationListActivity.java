/*
 * Lets the user edit one of the shared fare configurations: onResume picks the slot from the
 * "method" intent extra, and set() copies that configuration into the form. OK runs validate(),
 * then copies the radio choices and parsed numbers back into the same object and saves it under
 * its slot index before closing. Reset clears the form and writes default values to the slot at
 * once, while Cancel closes without touching the object. The uber and careem choices switch the
 * form between a per-minute cost and a waiting-minute cost with a maximum waiting speed.
 */
package com.solronia.taxifare;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CalculationListActivity extends AppCompatActivity {

    RadioButton uber,careem,km,mile;
    RadioGroup methodRadioGroup,unitRadioGroup;
    EditText name,minimumCost,baseFare,costPerUnit,costPerMinute, maxWaitingSpeed,rate,currency;
    LinearLayout maxWaitingSpeedLayout;
    Button ok,cancel,reset;
    TextView costPerMinuteTextView;
    int method = 0;
    /**
     * The singleton's own array, not a copy, so every assignment below changes the configuration
     * that other screens read.
     */
    CalculationMethod[] methods;
    String tag = "CalculationListActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculation_list);
        methods = CalculationMethods.getInstance().methods;
        methodRadioGroup = findViewById(R.id.method);
        uber = findViewById(R.id.uber);
        careem = findViewById(R.id.careem);
        name = findViewById(R.id.name);
        unitRadioGroup = findViewById(R.id.unitRadioGroup);
        km = findViewById(R.id.unitKM);
        mile = findViewById(R.id.unitMile);
        minimumCost = findViewById(R.id.minimumCost);
        baseFare = findViewById(R.id.baseFare);
        costPerUnit = findViewById(R.id.costPerUnit);
        costPerMinute = findViewById(R.id.costPerMinute);
        maxWaitingSpeed = findViewById(R.id.maxWaitingSpeed);
        maxWaitingSpeedLayout = findViewById(R.id.maxWaitingSpeedLayout);
        rate = findViewById(R.id.rate);
        currency = findViewById(R.id.currency);
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);
        reset = findViewById(R.id.reset);

        costPerMinuteTextView = findViewById(R.id.costPerMinuteTextView);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the form, then resets the slot's object and saves it right away, so the
                // defaults persist even if the screen is then cancelled.
                reset();
                methods[method].reset();
                methods[method].save(method);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is copied into the object unless every required field is non-empty.
                if(validate()) {
                    // The radio buttons decide method and unit, not the value stored earlier;
                    // anything other than uber or km is stored as careem or mile.
                    if (uber.isChecked()) methods[method].method = "uber";
                    else methods[method].method = "careem";

                    if (km.isChecked()) methods[method].unit = "km";
                    else methods[method].unit = "mile";

                    methods[method].name = name.getText().toString();

                    // Float.parseFloat rejects text such as "." or "-". The exception then skips
                    // save() and finish() and leaves the screen open, while the fields assigned
                    // before the failing one stay changed in memory.
                    try {
                        methods[method].minimumCost = Float.parseFloat(minimumCost.getText()
                                .toString());
                        methods[method].baseFare = Float.parseFloat(baseFare.getText()
                                .toString());
                        methods[method].costPerUnit = Float.parseFloat(costPerUnit.getText()
                                .toString());
                        methods[method].costPerMinute = Float.parseFloat(costPerMinute.getText()
                                .toString());
                        methods[method].maxWaitingSpeed = Float.parseFloat(maxWaitingSpeed.getText()
                                .toString());
                        methods[method].rate = Float.parseFloat(rate.getText()
                                .toString());
                        methods[method].currency = currency.getText()
                                .toString();
                        methods[method].save(method);
                        finish();
                    }catch (Exception e){}
                }




            }
        });

        uber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts, since unchecking the other button also calls
                // its listener with false.
                if(isChecked){
                    maxWaitingSpeedLayout.setVisibility(View.GONE);
                    costPerMinuteTextView.setText(R.string.costPerMinute);
                }
            }
        });

        careem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    maxWaitingSpeedLayout.setVisibility(View.VISIBLE);
                    costPerMinuteTextView.setText(R.string.costWaitingMinute);
                }
            }
        });

        km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume() rather than onCreate(), so set() reloads the stored values,
        // discarding unsaved edits, each time the screen returns to the front.
        if(getIntent().hasExtra("method"))
            method = getIntent().getIntExtra("method",0);
        else
            method=0;
        Log.i(tag,"method0");
        set();
    }

    /**
     * Mirrors the defaults of CalculationMethod.reset(): uber, km, zero costs and a rate of 1.
     * Hint colours go back to black to undo any red mark left by isEmpty().
     */
    void reset(){
        uber.setChecked(true);
        careem.setChecked(false);

        name.setText("");
        name.setHintTextColor(Color.BLACK);

        km.setChecked(true);
        mile.setChecked(false);

        minimumCost.setText("0");
        minimumCost.setHintTextColor(Color.BLACK);
        baseFare.setText("0");
        baseFare.setHintTextColor(Color.BLACK);
        costPerUnit.setText("0");
        costPerUnit.setHintTextColor(Color.BLACK);
        costPerMinute.setText("0");
        costPerMinute.setHintTextColor(Color.BLACK);
        maxWaitingSpeed.setText("0");
        maxWaitingSpeed.setHintTextColor(Color.BLACK);
        rate.setText("1");
        rate.setHintTextColor(Color.BLACK);

        currency.setText("");
        currency.setHintTextColor(Color.BLACK);

        maxWaitingSpeedLayout.setVisibility(View.GONE);
        costPerMinuteTextView.setText(R.string.costPerMinute);
    }

    /**
     * Starts from reset() so that fields this method does not fill, such as the maximum waiting
     * speed for uber, show their defaults. A null slot, or a null method or unit, is filled with
     * defaults in memory only; nothing is saved here.
     */
    void set(){

        reset();

        if (methods[method]==null)
            methods[method] = new CalculationMethod();

        if (methods[method].method == null){
            uber.setChecked(true);
            careem.setChecked(false);
            methods[method].method = "uber";
            maxWaitingSpeedLayout.setVisibility(View.GONE);
            costPerMinuteTextView.setText(R.string.costPerMinute);
        }else {
            if (methods[method].method.contentEquals("uber")) {
                uber.setChecked(true);
                careem.setChecked(false);
                maxWaitingSpeedLayout.setVisibility(View.GONE);
                costPerMinuteTextView.setText(R.string.costPerMinute);
            }else {
                uber.setChecked(false);
                careem.setChecked(true);
                // The maximum waiting speed is filled in only for careem; for uber the field keeps
                // the "0" written by reset().
                maxWaitingSpeed.setText(String.valueOf(methods[method].maxWaitingSpeed));
                maxWaitingSpeedLayout.setVisibility(View.VISIBLE);
                costPerMinuteTextView.setText(R.string.costWaitingMinute);
            }
        }

        name.setText(methods[method].name);

        if (methods[method].unit == null){
            km.setChecked(true);
            mile.setChecked(false);
            methods[method].unit="km";
        }else {
            if (methods[method].unit.contentEquals("km")) {
                km.setChecked(true);
                mile.setChecked(false);
            }else {
                km.setChecked(false);
                mile.setChecked(true);
            }
        }
        minimumCost.setText(String.valueOf(methods[method].minimumCost));
        baseFare.setText(String.valueOf(methods[method].baseFare));
        costPerUnit.setText(String.valueOf(methods[method].costPerUnit));
        costPerMinute.setText(String.valueOf(methods[method].costPerMinute));
        rate.setText(String.valueOf(methods[method].rate));
        currency.setText(methods[method].currency);

    }

    /**
     * The || chains stop at the first empty field, so only that one turns red: with name filled
     * and baseFare and rate empty, only baseFare is marked. The extra maxWaitingSpeed check
     * follows the method stored in the object, not the current radio choice.
     */
    boolean validate(){
        if (isEmpty(name)) return false;
        if (methods[method].method.contentEquals("uber"))
        {
            if (isEmpty(minimumCost) || isEmpty(baseFare) || isEmpty(costPerUnit) ||
                    isEmpty(costPerMinute) || isEmpty(rate) ) return false;
        }else {
            if (isEmpty(maxWaitingSpeed) || isEmpty(minimumCost) || isEmpty(baseFare) || isEmpty(costPerUnit) ||
                    isEmpty(costPerMinute) || isEmpty(rate) ) return false;
        }
        return true;
    }

    /**
     * Only a zero-length text counts as empty, so a single space passes here. The red hint colour
     * is visible only while the field stays empty.
     */
    boolean isEmpty(EditText editText){
        if(!editText.getText().toString().isEmpty())
            return false;
        editText.setHintTextColor(Color.RED);
        return true;
    }

}
