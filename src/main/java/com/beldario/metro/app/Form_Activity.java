/*
 * Feedback form screen that lets the user email a report built from a name and a comment. A shared
 * TextWatcher re-checks both fields after every edit and enables the submit button once both are
 * non-blank. A click on submit hands a mailto intent to a chooser. The back button finishes the
 * activity.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Form_Activity extends Activity  implements View.OnClickListener{
    private EditText edt_name,edt_comments;
    private Button btn_submit;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);
        edt_name=(EditText) findViewById(R.id.edit_username);
        edt_comments=(EditText) findViewById(R.id.edit_comments);
        btn_submit=(Button) findViewById(R.id.btn_submit);
        Button btn_back=(Button) findViewById(R.id.btn_backw);
        TextListener textlistener=new TextListener();
        edt_name.addTextChangedListener(textlistener);
        edt_comments.addTextChangedListener(textlistener);
        btn_submit.setOnClickListener(this);
        // Submit starts disabled and becomes usable only through enableSubmit.
        btn_submit.setEnabled(false);
        btn_back.setOnClickListener(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

   /**
    * Whitespace-only input counts as empty because of trim. This method only ever enables the
    * button, so clearing a field afterwards leaves submit enabled.
    */
   public void enableSubmit(){
      if ((edt_name.getText().toString().trim().length()>0)&&(edt_comments.getText().toString().trim().length()>0)){
          btn_submit.setEnabled(true);

      }
   }

    public void onClick(View v) {
       if(v.getId()==R.id.btn_submit){
           // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The trimmed name
           // goes into the subject and the trimmed comment into the body.
           Intent i = new Intent(Intent.ACTION_SENDTO);
           i.setType("text/plain");
           i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Metro News Report By "+edt_name.getText().toString().trim());
           i.putExtra(android.content.Intent.EXTRA_TEXT, edt_comments.getText().toString().trim());
           i.setData(Uri.parse("mailto:reports@app.example"));
           i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(Intent.createChooser(i, "Send mail.."));
       }else if(v.getId()==R.id.btn_backw){
          finish();
       }
    }



    /**
     * Only afterTextChanged acts, so each edit in either field triggers one enableSubmit check.
     */
    protected class TextListener implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            enableSubmit();

        }

    }
}
