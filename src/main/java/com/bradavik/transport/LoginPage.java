/*
 * Handles sign-in by contact number, plus two popups for registration and password recovery. Each
 * flow checks its fields on the UI thread, then runs an AsyncTask. In doInBackground the task
 * posts an option-tagged list of PostDataGetSet pairs to globalClass.userPagePHP, and in
 * onPostExecute it reads the reply. The login task parses a JSON reply, stores the user through
 * UserDetails and moves on to MainActivity. The registration and recovery tasks compare the reply
 * text with a fixed success string, and on a match dismiss whichever popup the shared dialog field
 * holds.
 */
package com.bradavik.transport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bradavik.transport.getset_package.PostDataGetSet;
import com.bradavik.transport.global_class.GlobalClass;
import com.bradavik.transport.global_class.PermissionsClass;
import com.bradavik.transport.global_class.UserDetails;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginPage extends Activity {

    private EditText contactAppCompatEditText;
    private AppCompatImageView loginAppCompatButton;
    private TextView forgetpasswordTextView;
    private TextView signUpAppCompatButton;
    /**
     * Used twice: in onCreate to decide whether to ask for permissions, and in
     * onRequestPermissionsResult to recheck them after the user answers.
     */
    private PermissionsClass permissionsClass;
    private GlobalClass globalClass;
    /**
     * Holds whichever popup was opened last; forgotPassword and registrationPopup each overwrite
     * it, and the registration and recovery tasks close it through this field.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample);

        globalClass = new GlobalClass(this);
        permissionsClass = new PermissionsClass(getApplicationContext());

        // Asks only on API levels above LOLLIPOP and only when checkAppPermission reports
        // something missing; the answer arrives in onRequestPermissionsResult under request code
        // 200.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !permissionsClass.checkAppPermission()) {
            ActivityCompat.requestPermissions(LoginPage.this, permissionsClass.permissionsArray(), 200);
        }

        contactAppCompatEditText = findViewById(R.id.contactAppCompatEditText);
        loginAppCompatButton = findViewById(R.id.loginAppCompatButton);
        signUpAppCompatButton = findViewById(R.id.signUpCircleButton);
        forgetpasswordTextView=findViewById(R.id.forgetpasswordTextView);
        forgetpasswordTextView.setOnClickListener(v->{
            forgotPassword();

        });
        loginAppCompatButton.setOnClickListener(v -> {
            // The network is checked before the field, so an offline tap shows the no-internet
            // toast even when the field is empty.
            if (globalClass.isNetworkConnection()) {
                String contact = contactAppCompatEditText.getText().toString().trim();
                // Checks run in order (empty, digits only, exactly 10) and the first failure sets
                // an error and stops; trim removes only outer spaces, so "98765 43210" fails the
                // digit check and "98765" passes it but fails the length check.
                if (contact.equalsIgnoreCase("")){
                    contactAppCompatEditText.setError("Enter your contact number");
                    contactAppCompatEditText.requestFocus();
                } else if (!contact.matches("[0-9]+")){
                    contactAppCompatEditText.setError("Numbers 0nly [0-9]");
                    contactAppCompatEditText.requestFocus();
                }else if (contact.length()!=10) {
                    contactAppCompatEditText.setError("10 digit only");
                    contactAppCompatEditText.requestFocus();
                }else {
                    // The messaging token is read synchronously at tap time and sent as returned,
                    // alongside the validated number.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    new LoginAsyncTask(contact, token).execute();
                }
            } else {
                Toast.makeText(LoginPage.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });

        signUpAppCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrationPopup();
            }
        });
    }

    /**
     * Posts the UserLogin request off the UI thread, then on the UI thread either enters
     * MainActivity or shows the server's message.
     */
    private class LoginAsyncTask extends AsyncTask<Void,Void,Void> {
        /**
         * Raw reply from postPhpResult: written in doInBackground, read in onPostExecute, which
         * AsyncTask runs afterwards on the UI thread.
         */
        private String phpLogin;
        private String contact;
        private String token;
        private ProgressDialog progressDialog;

        public LoginAsyncTask(String contact, String token) {
            this.contact =contact;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so it stays on screen until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(LoginPage.this, "", "Login verify...", false, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<PostDataGetSet> postDataGetSets = new ArrayList<>();
            postDataGetSets.add(new PostDataGetSet("option", "UserLogin"));
            postDataGetSets.add(new PostDataGetSet("contact", contact));
            postDataGetSets.add(new PostDataGetSet("token", token));
            phpLogin=globalClass.postPhpResult(globalClass.userPagePHP,postDataGetSets);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed before the try, so the null-reply path and the exception path both clear
            // it too.
            progressDialog.dismiss();
            try {
                // A null reply ends silently, with no toast and no navigation.
                if (phpLogin!=null){
                    JSONObject jsonObject = new JSONObject(phpLogin);
                    String message=jsonObject.getString("message");
                    // Only this exact message, ignoring case, counts as success; any other message
                    // is toasted as it came.
                    if (message.equalsIgnoreCase("Login Success...")){
                        // All five keys must be present; a missing one throws before anything is
                        // saved and lands in the catch below.
                        String user_id=jsonObject.getString("user_id");
                        String name= jsonObject.getString("name");
                        String contact = jsonObject.getString("contact");
                        String email_id= jsonObject.getString("email_id");
                        String token = jsonObject.getString("token");

                        // Saves the server's values rather than the typed number; MainActivity
                        // later reads name and contact back for its drawer header.
                        UserDetails userDetails = new UserDetails(getApplicationContext());
                        userDetails.setUserDetails(user_id,name,contact,email_id,token);

                        startActivity(new Intent(LoginPage.this,MainActivity.class));
                        // Finishing removes the login screen, so back from MainActivity does not
                        // return here.
                        LoginPage.this.finish();
                    }else {
                        Toast.makeText(LoginPage.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that is not JSON ends up here and is shown raw as the toast.
                Toast.makeText(LoginPage.this, phpLogin, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a title-less popup from item_forget_pop with a transparent background and a width
     * from getDisplayWidth, shows it, then wires its send and close buttons.
     */
    private void forgotPassword(){
        dialog = new Dialog(LoginPage.this, R.style.AlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(LoginPage.this, R.layout.item_forget_pop, null);
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        // Copies the window's current attributes, so reapplying them changes only the width.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width=globalClass.getDisplayWidth(LoginPage.this,90);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(layoutParams);

        // Outside taps do not close it; only closeButton or a recovery reply that matches the
        // success text does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final AppCompatEditText forgetEmailEditText = dialog.findViewById(R.id.forgetEmailEditText);
        final AppCompatButton forgetSendButton = dialog.findViewById(R.id.forgetSendButton);
        final AppCompatButton closeButton=dialog.findViewById(R.id.closeButton);


        forgetSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email=forgetEmailEditText.getText().toString().trim();
                // Blank or malformed addresses get an error and send no request; for example
                // "user@" fails the pattern.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    forgetEmailEditText.setError("please enter correct Email ID");
                } else {
                    new ForgotPasswordAsyncTask(email).execute();
                }

            }

        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same popup setup as forgotPassword but with item_registration; its fields are checked in a
     * fixed order, and only a full pass starts RegistrationAsyncTask.
     */
    private void registrationPopup() {
        dialog = new Dialog(LoginPage.this, R.style.AlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        @SuppressLint("InflateParams") View dialogView = View.inflate(LoginPage.this, R.layout.item_registration, null);
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width=globalClass.getDisplayWidth(LoginPage.this,90);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final AppCompatEditText regNameEditText = dialog.findViewById(R.id.regNameEditText);
        final AppCompatEditText regContactEditText = dialog.findViewById(R.id.regContactEditText);
        final AppCompatEditText regEmailEditText = dialog.findViewById(R.id.regEmailEditText);
        final AppCompatButton registerButton = dialog.findViewById(R.id.registerButton);
        final AppCompatButton closeButton=dialog.findViewById(R.id.closeButton);


        // Checks stop at the first failing field: name empty, name limited to letters, spaces and
        // dots ("J. Doe" passes, "A-B" fails on the hyphen), contact empty, digits only, exactly
        // 10, then email empty and email pattern.
        registerButton.setOnClickListener(v -> {
            String regName = regNameEditText.getText().toString().trim();
            String regContact = regContactEditText.getText().toString().trim();
            String regEmail = regEmailEditText.getText().toString().trim();
            if (regName.equals("")){
                regNameEditText.setError("Please Enter Your Name");
            }else if (!regName.matches("[a-zA-Z .]+")) {
                regNameEditText.setError("Alphabet only");
            }
            else if (regContact.equalsIgnoreCase("")){
                regContactEditText.setError("Enter Your 10 Digite Number");
            }else if (!regContact.matches("[0-9]+")){
                regContactEditText.setError("Numbers Only [0-9]");
            }else if (regContact.length()!=10) {
                regContactEditText.setError("10 digit only");
            }
            else if (regEmail.equalsIgnoreCase("")){
                regEmailEditText.setError("Enter Your UserName");
            } else if (regEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(regEmail).matches()){
                regEmailEditText.setError("please enter correct Email ID");
            }
            else {
                // The token argument is an empty string, so registration sends no device token.
                new RegistrationAsyncTask(regName, regContact, regEmail,"").execute();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores requestCode and the grant array and rechecks every permission directly; if any
        // is still missing it shows the toast and closes the screen.
        if (!permissionsClass.checkAppPermission()) {
            Toast.makeText(this, "Sorry, you need all permissions to access this APP", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Sends UserRegistration with the three fields plus the token and toasts the reply text.
     */
    private class RegistrationAsyncTask extends AsyncTask<Void, Void, Void> {

        private String regName;
        private String regContact;
        private String regEmail;
        private String token;
        private String phpRegistration;
        /**
         * Created when the task is constructed, which happens on the UI thread inside the register
         * click handler, with LoginPage.this as its context.
         */
        private SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(LoginPage.this, SweetAlertDialog.PROGRESS_TYPE);

        public RegistrationAsyncTask(String regName, String regContact, String regEmail, String token) {
            this.regName = regName;
            this.regContact = regContact;
            this.regEmail = regEmail;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setTitleText("Login Verification...").show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<PostDataGetSet> postDataGetSets = new ArrayList<>();
            postDataGetSets.add(new PostDataGetSet("option", "UserRegistration"));
            postDataGetSets.add(new PostDataGetSet("regName", regName));
            postDataGetSets.add(new PostDataGetSet("regContact", regContact));
            postDataGetSets.add(new PostDataGetSet("regEmail", regEmail));
            postDataGetSets.add(new PostDataGetSet("token", token));
            phpRegistration=globalClass.postPhpResult(globalClass.userPagePHP,postDataGetSets);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            sweetAlertDialog.dismiss();
            Toast.makeText(LoginPage.this, phpRegistration, Toast.LENGTH_SHORT).show();
            // The literal comes first, so a null reply compares false instead of throwing; on a
            // match, dismiss closes the popup the dialog field currently holds.
            if ("Registration Successfully".equalsIgnoreCase(phpRegistration)){
                dialog.dismiss();
            }
        }
    }

    /**
     * Sends ForgotPassword with an email_id field and handles the reply the same way
     * RegistrationAsyncTask does.
     */
    private class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, Void> {

        private String email;
        private String phpForgotPassword;
        private SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(LoginPage.this, SweetAlertDialog.PROGRESS_TYPE);

        public ForgotPasswordAsyncTask(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setTitleText("Please Wait...").show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<PostDataGetSet> postDataGetSets = new ArrayList<>();
            postDataGetSets.add(new PostDataGetSet("option", "ForgotPassword"));
            postDataGetSets.add(new PostDataGetSet("email_id", email));
            phpForgotPassword=globalClass.postPhpResult(globalClass.userPagePHP,postDataGetSets);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            sweetAlertDialog.dismiss();
            Toast.makeText(LoginPage.this, phpForgotPassword, Toast.LENGTH_SHORT).show();
            // Only this exact reply, ignoring case, closes the recovery popup; any other reply is
            // toasted and the popup stays open for another try.
            if ("Login details sent to your E-mail".equalsIgnoreCase(phpForgotPassword)){
                dialog.dismiss();
            }
        }
    }
}
