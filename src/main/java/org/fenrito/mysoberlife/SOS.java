/*
 * Runs the SOS screen, where the user picks up to three contacts and sends them a message: by SMS
 * when Util.can_send_text() is true, by email otherwise. Client maps asset links to actions:
 * update fills the page with the message type and contact list, set_sos_contact starts a contact
 * picker, remove_sos_contact asks for confirmation and clears a slot, and send_sos collects the
 * stored contacts and sends. Contacts are stored under keys sos-email-N, sos-phone-N and
 * sos-name-N for slots 1 to 3, with the string "false" marking an empty slot. The picker and
 * permission answers come back to the activity with the request code and permission_num chosen
 * here.
 */
package org.fenrito.mysoberlife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Vector;

public class SOS {

    public String TopPage = "file:///android_asset/sos-top.html";
    public WebViewClient TopClient = new WebViewClient () {
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);
                // Both header links go home, but only back clears sos_back.
                if (url.equals("back")) {
                    back();
                }

                if (url.equals("home")) {
                    Util.master.show_home();
                }
            }
            return true;
        }
    };

    public WebViewClient Client = new WebViewClient () {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                if (url.equals("update")) {
                    Util.log("update");
                    Update();
                }

                // Slots are matched by exact URL, so only numbers 1 to 3 do anything.
                if (url.equals("set_sos_contact?num=1")) {
                    set_sos_contact(1);
                }

                if (url.equals("set_sos_contact?num=2")) {
                    set_sos_contact(2);
                }

                if (url.equals("set_sos_contact?num=3")) {
                    set_sos_contact(3);
                }

                if (url.equals("remove_sos_contact?num=1")) {
                    remove_sos_contact(1);
                }

                if (url.equals("remove_sos_contact?num=2")) {
                    remove_sos_contact(2);
                }

                if (url.equals("remove_sos_contact?num=3")) {
                    remove_sos_contact(3);
                }

                // The message text arrives URI-encoded in the rest of the URL; send_sos decodes
                // it.
                if (url.startsWith("send_sos?text=")) {
                    url = url.replace("send_sos?text=", "");
                    send_sos(url);
                }
            }
            if (url.startsWith("http") || url.startsWith("market")) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(browser);
            }
            return true;
        }
    };

    public String Page = "file:///android_asset/sos.html";

    public void back()
    {
        Util.master.sos_back = false;
        Util.master.show_home();
    }

    public void Update()
    {
        // The label matches the channel send_sos will use, since both decide with
        // Util.can_send_text().
        String type = String.format("set_type('%s:');", Util.can_send_text() ? "TEXT MESSAGE" : "EMAIL MESSAGE");
        Util.master.main.loadUrl("javascript: " + type);
        Util.master.main.loadUrl("javascript: " + get_sos_contact_js());
        Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
    }

    /**
     * Slot number kept while the READ_CONTACTS permission request is pending, because
     * requestPermissions only carries the request code back.
     */
    public int permission_num;

    public void set_sos_contact(int num) {
        Intent intent;
        Uri uri;

        // Runtime permission checks exist only from API 23; earlier versions grant READ_CONTACTS
        // at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Util.activity.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Util.activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS);
                //then request the permission
                permission_num = num;
                Util.activity.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, Master.SOS_CONTACTS_PERMISSION);
                return;
            }
        }

        // Request codes encode both slot and channel: email gives 3, 4 or 5 and phone gives 6, 7
        // or 8; for example slot 2 with SMS gives 2 + 2 + 3 = 7.
        int request_code = 2 + num;
        // The picker lists email entries or phone entries to match the channel chosen below.
        uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        if (Util.can_send_text()) {
            uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            request_code += 3;
        }

        intent = new Intent(Intent.ACTION_PICK);
        intent.setData(uri);

        Util.activity.startActivityForResult(intent, request_code);
    }

    public void remove_sos_contact(final int num) {
        AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(Util.activity);
        }
        builder.setTitle("Remove Contact From SOS?").
                setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both the email and phone entries are cleared, so the
                                        // slot is empty whichever channel is active later; the
                                        // name entry stays but is ignored once both are "false",
                                        // as get_sos_contact_js shows.
                                        Util.set(String.format("sos-email-%d", num), "false");
                                        Util.set(String.format("sos-phone-%d", num), "false");
                                        // Redraws the page's contact list right away.
                                        Util.master.main.loadUrl("javascript: " + get_sos_contact_js());

                                    }
                                }
                ).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }
                ).create().show();
    }

    public void send_sos(String text) {
        Network.log_time_data("SOS_SEND");
        text = Uri.decode(text);
        String method = "email";
        if (Util.can_send_text()) {
            method = "phone";
        }
        // Reads the three slots for the active channel; for example with only slot 2 set,
        // recipients ends up with one entry.
        String[] addresses = new String[3];
        for (int i = 1; i <= addresses.length; i++) {
            addresses[i-1] = Util.get(String.format("sos-%s-%d", method, i), "false");
        }

        Vector<String> clean = new Vector<>();
        for (String s: addresses) {
            // Empty slots hold the "false" marker, either written by remove_sos_contact or
            // returned as the default, and are dropped.
            if(!s.equals("false")){
                clean.addElement(s);
            }
        }
        String[] recipients = new String[clean.size()];
        clean.copyInto(recipients);


        if (method.equals("email")) {
            Util.send_mail(text, recipients);
        }
        else {
            Util.send_sms(text, recipients);
        }
    }

    /**
     * Builds a call such as set_contacts (false, 'name', false): empty slots pass the bare
     * JavaScript literal false, and filled slots pass the stored name as a quoted string, or the
     * address or number when no name is stored.
     */
    public String get_sos_contact_js() {
        String[] contacts = new String[3];
        String field = "email";
        if (Util.can_send_text()) {
            field = "phone";
        }
        for (int i = 1; i <=3; i++) {
            contacts[i-1] = Util.get(String.format("sos-%s-%d", field, i), "false");
            if(!contacts[i-1].equals("false")) {
                String name = Util.get(String.format("sos-name-%d", i), "false");
                // Escape for use inside a single-quoted JavaScript string
                if (!name.equals("false")){
                    contacts[i-1] = String.format("'%s'", name.replace("\\", "\\\\").replace("'", "\\'"));
                }
                else {
                    contacts[i-1] = String.format("'%s'", contacts[i-1].replace("\\", "\\\\").replace("'", "\\'"));
                }
            }
        }
        String js = String.format("set_contacts (%s, %s, %s);", contacts[0], contacts[1], contacts[2]);
        return js;
    }
}
