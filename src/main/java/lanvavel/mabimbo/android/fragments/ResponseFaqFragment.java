/*
 * Shows one FAQ answer: its HTML description, with images fetched through Picasso, under a
 * "category - question" title. The answer may arrive before or after the views exist. onCreateView
 * fills the views if a response was stored earlier, and setResponse fills them directly once they
 * are bound, so either order works.
 */
package lanvavel.mabimbo.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.FaqMovementMethod;
import lanvavel.mabimbo.android.helpers.PicassoImageGetter;
import lanvavel.mabimbo.android.models.Entities.faq.Response;

import com.squareup.picasso.Picasso;

public class ResponseFaqFragment extends Fragment {
    private Response response;
    private TextView html;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_response_faq, container, false);

        html = (TextView) contentView.findViewById(R.id.response_faq_html);
        title = (TextView) contentView.findViewById(R.id.response_faq_title);

        if(response != null){
            // Links inside the rendered HTML are handled by FaqMovementMethod rather than plain
            // text scrolling.
            html.setText(Html.fromHtml(response.getDescription(), new PicassoImageGetter(html, getResources(), Picasso.with(getContext())), null));
            html.setMovementMethod(FaqMovementMethod.getInstance(getActivity()));

            // For example, category "Payment" and question "Refunds" gives "Payment - Refunds".
            title.setText(response.getQuestion().getCategory().getName().concat(" - ").concat(response.getQuestion().getName()));
        }

        return contentView;
    }

    public void setResponse(Response response){
        this.response = response;

        // html is only bound after onCreateView. Before that, the response is just stored and
        // applied when the view is built.
        if(html != null){
            html.setText(Html.fromHtml(response.getDescription(), new PicassoImageGetter(html, getResources(), Picasso.with(getContext())), null));
            html.setMovementMethod(FaqMovementMethod.getInstance(getActivity()));

            title.setText(response.getQuestion().getCategory().getName().concat(" - ").concat(response.getQuestion().getName()));
        }
    }
}
