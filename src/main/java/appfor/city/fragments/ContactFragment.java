/*
 * Shows the contact tab: onCreateView inflates the layout, stores the host BaseActivity and
 * requests contact data through activity.methods.contact(). When the asynchronous response
 * arrives, setData fills the address, phone and email rows, hides rows whose value is empty, adds
 * one inflated row per advanced contact and renders the note into a WebView. Tapping a value
 * copies it to the clipboard and shows a toast. The host's shared loading dialog is hidden on the
 * success, error and failure paths.
 */
package appfor.city.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.AdvancedContact;
import appfor.city.classes.objects.Contact;
import appfor.city.classes.objects.response.ContactResponse;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFragment extends Fragment {
    /**
     * Root view of this fragment, set in onCreateView and read by setData to find the rows.
     */
    private View v;
    /**
     * Host activity cast from getActivity(); it supplies the API methods, the loading dialog,
     * alerts and system services.
     */
    private BaseActivity activity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_contact, container, false);
        // v and activity must be set before getData runs, because the callbacks read both.
        activity = (BaseActivity) getActivity();
        getData();

        return v;
    }

    public void getData() {
        // Asynchronous request; a successful response with null data does not call setData, and
        // non-success codes go to Helper.retroResponseError.
        activity.methods.contact().enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().data != null) {
                        Contact contact = response.body().data;
                        setData(contact);
                        if (activity.loading.isShowing())
                            activity.loading.hide();
                    }
                } else {
                    Helper.retroResponseError(activity, response);
                    if (activity.loading.isShowing())
                        activity.loading.hide();
                }
            }

            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {
                // Once the fragment has left its screen, there is no one to tell.
                if (isAdded()) activity.alert(t.getMessage(), getString(R.string.error));
                if (activity.loading.isShowing())
                    activity.loading.hide();
            }
        });
    }

    /**
     * Address, phone and email are each either filled and made tappable or, when empty, hidden
     * together with their separator line; contact.advanced must be non-null because its size is
     * read.
     */
    public void setData(Contact contact) {
        if (!Helper.isStringEmpty(contact.address)) {
            ((TextView) v.findViewById(R.id.address)).setText(contact.address);
            v.findViewById(R.id.address_block).setOnClickListener(v -> addToClipboard(contact.address));
        } else {
            v.findViewById(R.id.address_block).setVisibility(View.GONE);
            v.findViewById(R.id.address_line).setVisibility(View.GONE);
        }

        if (!Helper.isStringEmpty(contact.phone)) {
            ((TextView) v.findViewById(R.id.phone)).setText(contact.phone);
            v.findViewById(R.id.phone_block).setOnClickListener(v -> {
                addToClipboard(contact.phone);
            });
        } else {
            v.findViewById(R.id.phone_block).setVisibility(View.GONE);
            v.findViewById(R.id.phone_line).setVisibility(View.GONE);
        }

        if (!Helper.isStringEmpty(contact.email)) {
            ((TextView) v.findViewById(R.id.email)).setText(contact.email);
            v.findViewById(R.id.email_block).setOnClickListener(v -> {
                // Copies the email the same way addToClipboard does, with the label "email" and
                // the copied toast.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("email", contact.email);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
            });
        } else {
            v.findViewById(R.id.email_block).setVisibility(View.GONE);
            v.findViewById(R.id.email_line).setVisibility(View.GONE);
        }

        // One item_advanced_contact row is inflated per entry and appended to the advancedContacts
        // container in list order; with no entries the container is left untouched.
        if (contact.advanced.size() > 0) {
            LinearLayout wrapper = v.findViewById(R.id.advancedContacts);

            for (AdvancedContact advancedContact : contact.advanced) {

                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View item = vi.inflate(R.layout.item_advanced_contact, null);

                // The image loads only when a URL is given, with 10 dp rounded corners on all
                // sides, and falls back to the ch_logo drawable on error; getDrawable must not
                // return null, or requireNonNull throws.
                if (!Helper.isStringEmpty(advancedContact.image)) {
                    Picasso.get().load(advancedContact.image)
                            .transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0,
                                    RoundedCornersTransformation.CornerType.ALL))
                            .error(Objects.requireNonNull(activity.getDrawable(R.drawable.ch_logo)))
                            .into((ImageView) item.findViewById(R.id.image));
                }

                ((TextView) item.findViewById(R.id.name)).setText(Helper.stripHtml(advancedContact.name));
                ((TextView) item.findViewById(R.id.description)).setText(Helper.stripHtml(advancedContact.body));
                ((TextView) item.findViewById(R.id.phone)).setText(Helper.stripHtml(advancedContact.phone));
                ((TextView) item.findViewById(R.id.phone_line)).setText(Helper.stripHtml(advancedContact.landline));
                ((TextView) item.findViewById(R.id.email)).setText(Helper.stripHtml(advancedContact.email));

                // Every field is bound, passed through stripHtml and made copyable first; the
                // blocks for an empty phone, landline or email are hidden afterwards, while the
                // name and description always show.
                item.findViewById(R.id.phone).setOnClickListener(v -> addToClipboard(advancedContact.phone));
                item.findViewById(R.id.phone_line).setOnClickListener(v -> addToClipboard(advancedContact.landline));
                item.findViewById(R.id.email).setOnClickListener(v -> addToClipboard(advancedContact.email));

                if (Helper.isStringEmpty(advancedContact.phone))
                    item.findViewById(R.id.phone_block).setVisibility(View.GONE);
                if (Helper.isStringEmpty(advancedContact.landline))
                    item.findViewById(R.id.phone_line_block).setVisibility(View.GONE);
                if (Helper.isStringEmpty(advancedContact.email))
                    item.findViewById(R.id.email_block).setVisibility(View.GONE);
                wrapper.addView(item);
            }
        }

        // The note is rendered through Helper.setDescription into the WebView; without a note the
        // WebView is hidden.
        if (!Helper.isStringEmpty(contact.note)) {
            Helper.setDescription(contact.note, activity, (WebView) v.findViewById(R.id.webview));
        } else {
            v.findViewById(R.id.webview).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the primary clip with the text under the label "email", whatever the content, then
     * shows the copied toast.
     */
    public void addToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("email", content);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }
}
