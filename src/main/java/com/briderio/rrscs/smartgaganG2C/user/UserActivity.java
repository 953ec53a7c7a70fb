/*
 * Entry screen for a user. On creation the activity checks the camera, storage and location
 * permissions, requesting them if any is missing, and places LoginFragment in the container. The
 * fragment checks four input fields and copies the values into User. It posts them as JSON through
 * ValidateApplicantTask when the network is up, then either opens MainActivity or shows a message,
 * depending on the returned application_status. The static appContext, set in onCreate, is the
 * context the nested fragment uses for toasts, intents and the network check.
 */
package com.briderio.rrscs.smartgaganG2C.user;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briderio.rrscs.smartgaganG2C.MainActivity;
import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.utils.ErrorDialogFragment;
import com.briderio.rrscs.smartgaganG2C.utils.network.JsonCallback;
import com.briderio.rrscs.smartgaganG2C.utils.network.NetworkManager;
import com.briderio.rrscs.smartgaganG2C.utils.network.ValidateApplicantTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends AppCompatActivity {

    /**
     * Set in onCreate. The static nested LoginFragment uses it for toasts, NetworkManager and
     * intent creation.
     */
    static Context appContext;
    /**
     * Returns true without any check below Android M, or when context or permissions is null.
     * Otherwise it returns false at the first permission not granted, so the dialog is shown at
     * most once per call.
     */
    public boolean checkPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Bundle b=new Bundle();
                    b.putString("title","Message");
                    b.putString("message","The following permissions are mandatory for the proper working of the app.Please Allow them. If you have Denied them,please enable them under app settings (settings->apps->SmaracCitizen->Permissions)...");
                    ErrorDialogFragment er=new ErrorDialogFragment();
                    er.setArguments(b);
                    er.show(getFragmentManager(),"error_dialog");
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       appContext=this;
        setContentView(R.layout.activity_user);
        // All five permissions are requested together under request code 1 when any of them is
        // missing.
        String[] permissions={Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
        if(!checkPermissions(this, permissions)){
            requestPermissions(permissions, 1);

        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        }

    }

    /**
     * Only request codes 96 to 99 are handled. Each shows a toast unless exactly one result came
     * back and it was granted. Any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 96:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(UserActivity.appContext, "The app may stop working if location permission is not given.Please enable location permission under app settings!!!!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 97:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(UserActivity.appContext, "The app may stop working if storage permission is not given.Please enable storage permission under app settings!!!!", Toast.LENGTH_SHORT).show();

                }
                break;
            case 98:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(UserActivity.appContext, "The app may stop working if storage permission is not given.Please enable storage permission under app settings!!!!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 99:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(UserActivity.appContext, "The app may stop working if camera permission is not given.Please enable camera permission under app settings!!!!", Toast.LENGTH_SHORT).show();

                }
        }

    }



    /**
     * Login form. Validation, the request and the reply handling all live in attemptLogin.
     */
    public static class LoginFragment extends Fragment {
        private View loginProgress;
        private View loginForm;
        private EditText mobileNoField, passwordField, appNoField;
        private AutoCompleteTextView emailField;
        private Button submitButton;


        /**
         * Any string containing "@" passes; for example "a@" is accepted.
         */
        private boolean isEmailValid(String email) {
            return email.contains("@");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragmentuserauth, container, false);
            mobileNoField = (EditText) rootView.findViewById(R.id.user_mob_no);
            passwordField = (EditText) rootView.findViewById(R.id.passwordtxt);
            appNoField = (EditText) rootView.findViewById(R.id.user_app_no);
            emailField = (AutoCompleteTextView) rootView.findViewById(R.id.user_email);
            loginForm = rootView.findViewById(R.id.login_form);
            loginProgress = rootView.findViewById(R.id.login_progress);
            submitButton = (Button) rootView.findViewById(R.id.user_submit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     attemptLogin();

                }
            });



            return rootView;
        }

        /**
         * On API 13 and above, the form and the spinner cross-fade using the platform short
         * animation time. Below that, visibility is simply swapped.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        public void showProgress(final boolean show) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                // Visibility is set before the fade and again when it ends. The view therefore
                // ends in the right state even if the animation is cut short.
                loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                loginForm.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

                loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                loginProgress.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
            else {
                loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }


        /**
         * Clears old errors, then checks the fields in a fixed order: password, email, mobile
         * number, application number. Because each failing check overwrites focusView, focus goes
         * to the last failing field. For example, an empty password and an empty mobile number put
         * focus on the mobile field.
         */
        public void attemptLogin() {
            emailField.setError(null);
            passwordField.setError(null);
            appNoField.setError(null);
            mobileNoField.setError(null);
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String mobileNo = mobileNoField.getText().toString();
            String appNo = appNoField.getText().toString();
            boolean cancel = false;
            View focusView = null;

            if (TextUtils.isEmpty(password)) {
                passwordField.setError(getString(R.string.invalid_password));
                focusView = passwordField;
                cancel = true;
            }
            // An empty email gets the required-field error. A non-empty email gets the
            // invalid-email error only if it has no "@".
            if (TextUtils.isEmpty(email)) {
                emailField.setError(getString(R.string.field_required));
                focusView = emailField;
                cancel = true;
            } else if (!isEmailValid(email)) {
                emailField.setError(getString(R.string.invalid_email));
                focusView = emailField;
                cancel = true;
            }

            if (TextUtils.isEmpty(mobileNo)) {
                mobileNoField.setError(getString(R.string.invalid_mobile));
                focusView = mobileNoField;
                cancel = true;
            }
            if (TextUtils.isEmpty(appNo)) {
                appNoField.setError(getString(R.string.invalid_appno));
                focusView = appNoField;
                cancel = true;

            }

            // focusView is non-null here, since every branch that sets cancel also sets focusView.
            if (cancel) {
                focusView.requestFocus();
            } else {
                // The request body has the keys userpwd, emailid, mobno and appno.
                JSONObject userreg = new JSONObject();

                try {
                    // The values are stored in User before the request is sent, so they stay
                    // even when validation fails.
                    User.setUserPwd(String.valueOf(passwordField.getText()));
                    userreg.put("userpwd",String.valueOf(passwordField.getText()));
                    User.setUserEmailId(String.valueOf(emailField.getText()));
                    userreg.put("emailid",String.valueOf(emailField.getText()));
                    User.setUserMobNo(String.valueOf(mobileNoField.getText()));
                    userreg.put("mobno",String.valueOf(mobileNoField.getText()));
                    User.setUserAppNo(String.valueOf(appNoField.getText()));
                    userreg.put("appno",String.valueOf(appNoField.getText()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetworkManager nm=new NetworkManager(UserActivity.appContext);
               // Without a connection, only a toast is shown. The spinner is not started and no
               // request is sent.
               if(nm.isNetworkConnected()) {
                   showProgress(true);
                   // The callback runs once per reply and reaches the activity only through
                   // appContext and the fragment's own startActivity.
                   new ValidateApplicantTask(new JsonCallback() {
                       @Override
                       public void onResponse(JSONObject jsonobj) {
                           try {
                               // The spinner is hidden before application_status is read, so a
                               // reply without that key still brings the form back.
                               showProgress(false);
                               // getString throws JSONException if the key is missing. The catch
                               // below then only prints the trace, so there is no navigation and
                               // no message.
                               String applicationStatus = jsonobj.getString("application_status");
                               User.setStatus(applicationStatus);
                               // Statuses "0" and "1" both open MainActivity; "1" also shows a
                               // toast first. Statuses "-2", "-4", "-5" and "-6" each show one
                               // message. Any other value just leaves the form visible.
                               if (applicationStatus.equalsIgnoreCase("0")){
                                   Intent intent=new Intent(UserActivity.appContext, MainActivity.class);

                                   startActivity(intent);}
                               else if(applicationStatus.equalsIgnoreCase("1")){
                                   Toast.makeText(UserActivity.appContext, "You have submitted your final application.You cannot submit the data again", Toast.LENGTH_SHORT).show();
                                   Intent intent=new Intent(UserActivity.appContext, MainActivity.class);
                                   startActivity(intent);
                               }
                               else if(applicationStatus.equalsIgnoreCase("-2")){
                                   Toast.makeText(UserActivity.appContext, "Your email id is wrong", Toast.LENGTH_SHORT).show();
                               }
                               else if(applicationStatus.equalsIgnoreCase("-4")){
                                   Toast.makeText(UserActivity.appContext, "Your password is wrong", Toast.LENGTH_SHORT).show();

                               }
                               else if(applicationStatus.equalsIgnoreCase("-5")){
                                   Toast.makeText(UserActivity.appContext, "Your application id is wrong", Toast.LENGTH_SHORT).show();
                               }
                               else if(applicationStatus.equalsIgnoreCase("-6")){
                                   Toast.makeText(UserActivity.appContext, "Your mobile no is wrong", Toast.LENGTH_SHORT).show();
                               }


                           } catch (JSONException e) {
                               e.printStackTrace();
                           }

                       }
                   }).execute(new JSONObject[]{userreg});
               }
               else{
                   Toast.makeText(UserActivity.appContext, "Please check the internet connection!!!", Toast.LENGTH_SHORT).show();
               }

            }


        }


    }
}
