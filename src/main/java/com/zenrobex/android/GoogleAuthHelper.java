/*
 * Connects Google Sign-In to a WebView, with JavaScript calling in through signIn and signOut and
 * results going back as calls to window functions. A sign-in first signs out, then opens the
 * account picker. The host activity must pass its activity results to handleActivityResult, which
 * reads the chosen account. A background thread then fetches an access token. Every outcome ends
 * in notifyWebView, which moves to the UI thread and calls the named window callback with a JSON
 * object literal. The Google client is built in the constructor and shared by all later calls.
 */
package com.zenrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * Simplified Google Auth Helper
 */
public class GoogleAuthHelper {
    private static final String TAG = "GoogleAuthHelper";
    /**
     * Links the picker launch in signIn to the check in handleActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    private Activity activity;
    private WebView webView;
    /**
     * Set once in the constructor, so any JavaScript call made after construction can use it.
     */
    private GoogleSignInClient googleSignInClient;

    public GoogleAuthHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        
        // Initialize Google Sign-In
        initializeGoogleSignIn();
    }

    private void initializeGoogleSignIn() {
        // The ID token requested below is issued for this client ID.
        String clientId = activity.getString(R.string.google_auth_client_id_prod);
        Log.d(TAG, "Initializing Google Sign-In with client ID: " + clientId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                .build();

        googleSignInClient = GoogleSignIn.getClient(activity, gso);
        Log.d(TAG, "Google Sign-In client initialized");
    }

    /**
     * Start Google Sign-In flow
     * Will show account picker to let user choose
     */
    @JavascriptInterface
    public void signIn() {
        Log.d(TAG, "Starting Google Sign-In with account selection");
        
        // Clear any previous sign-in state to force account selection
        googleSignInClient.signOut().addOnCompleteListener(activity, task -> {
            // The listener fires on any completion, so the picker opens even when the sign-out
            // failed, always with no remembered account.
            Intent signInIntent = googleSignInClient.getSignInIntent();
            // The result reaches the activity's onActivityResult, which must forward it to
            // handleActivityResult.
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        });
    }

    /**
     * Sign out of Google
     */
    @JavascriptInterface
    public void signOut() {
        Log.d(TAG, "Signing out");
        
        googleSignInClient.signOut().addOnCompleteListener(activity, task -> {
            // JavaScript gets an empty object whether or not the sign-out succeeded.
            notifyWebView("onSignOutComplete", "{}");
        });
    }

    /**
     * Handle activity result from Google Sign-In
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can pass every activity result through.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when the picker failed or was cancelled, and the catch below
            // reports that as a sign-in error.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "Google Sign-In successful");
            
            // Get ID token
            String idToken = account.getIdToken();
            String email = account.getEmail();
            String displayName = account.getDisplayName();
            
            // Only the token's length is logged, and a missing token logs as 0.
            Log.d(TAG, "ID Token length: " + (idToken != null ? idToken.length() : 0));
            Log.d(TAG, "Email: " + email);
            Log.d(TAG, "Display Name: " + displayName);
            
            // Get access token in background thread
            new Thread(() -> {
                try {
                    // The scope goes after an "oauth2:" prefix, the form getToken takes.
                    String scope = "oauth2:https://www.googleapis.com/auth/userinfo.email";
                    // getToken blocks on the network and may not run on the main thread, which is
                    // why it runs on its own thread here.
                    String accessToken = GoogleAuthUtil.getToken(activity, email, scope);
                    
                    Log.d(TAG, "Access token received");
                    
                    // Missing display name is sent as an empty string
                    String fullName = displayName != null ? displayName : "";
                    // Every value is escaped, so a quote or backslash can't end its string early;
                    // an email of a"b is written as a\"b.
                    String script = String.format(
                        "{\"success\":true,\"accessToken\":\"%s\",\"idToken\":\"%s\",\"email\":\"%s\",\"displayName\":\"%s\"}",
                        jsonEscape(accessToken), jsonEscape(idToken), jsonEscape(email), jsonEscape(fullName)
                    );
                    
                    notifyWebView("onGoogleSignInSuccess", script);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get access token", e);
                    // A null exception message becomes the text "null" through jsonEscape.
                    String script = String.format(
                        "{\"success\":false,\"error\":\"Failed to get access token: %s\"}",
                        jsonEscape(e.getMessage())
                    );
                    notifyWebView("onGoogleSignInError", script);
                }
            }).start();
            
        } catch (ApiException e) {
            Log.e(TAG, "Google Sign-In failed - Status Code: " + e.getStatusCode());
            Log.e(TAG, "Google Sign-In failed - Status Message: " + e.getStatusMessage());
            Log.e(TAG, "Google Sign-In failed - Local Message: " + e.getLocalizedMessage());
            Log.e(TAG, "Google Sign-In failed - Exception: " + e.toString());
            e.printStackTrace();
            
            // The status message can be null, so a fixed fallback keeps the error text readable.
            String message = e.getStatusMessage() != null ? e.getStatusMessage() : "Unknown error";
            // The numeric status code goes in unescaped before the message, so the error reads
            // "Sign-in failed: <code>: <message>".
            String script = String.format(
                "{\"success\":false,\"error\":\"Sign-in failed: %d: %s\"}",
                e.getStatusCode(), jsonEscape(message)
            );
            notifyWebView("onGoogleSignInError", script);
        }
    }

    /**
     * Escapes a value for embedding inside a JSON string literal.
     */
    private static String jsonEscape(String value) {
        // JSONObject.quote adds surrounding double quotes and escapes the inside, and the
        // substring strips the outer pair; a"b becomes "a\"b" and then a\"b, and null becomes null
        // as text.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Notify web view of authentication events
     */
    private void notifyWebView(String eventName, String data) {
        // evaluateJavascript must run on the UI thread, but callers here include the token thread.
        activity.runOnUiThread(() -> {
            // The guard calls the function only if the page has defined it; signOut produces
            // "window.onSignOutComplete && window.onSignOutComplete({});".
            String script = String.format("window.%s && window.%s(%s);", eventName, eventName, data);
            webView.evaluateJavascript("console.log('A')", null);
            webView.evaluateJavascript(script, null);
            webView.evaluateJavascript("console.log('B')", null);
        });
    }
}
