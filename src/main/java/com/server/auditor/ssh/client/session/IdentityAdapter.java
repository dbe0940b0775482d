/*
 * Backs a list of saved identities that are fetched once when the adapter is built. Each row shows
 * an identity icon and a title, and the row at the selected position is tinted with the accent
 * colour while all other rows use the primary text colour. Rows are inflated once and then reused
 * through a view holder stored in the view's tag. setSelectedPosition only stores the index and
 * does not notify observers, so the caller must make the list redraw afterwards.
 */
package com.server.auditor.ssh.client.session;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.Identity;

import java.util.List;

public class IdentityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Identity> identities;
    /**
     * -1 matches no row, so every row is drawn in the text colour until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;
    private int accentColor;
    private int textColor;
    private Context context;

    public IdentityAdapter(Context context) {
        this.context = context;
        // The list is read once here, and getCount, getItem, getItemId and getView all index into
        // this same list.
        identities = AppComponent.getInstance().getIdentityDBAdapter().getItemsForBaseAdapter();
        inflater = LayoutInflater.from(context);

        accentColor = this.context.getResources().getColor(R.color.accent);
        textColor = this.context.getResources().getColor(R.color.primary_text);
    }

    private View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.identity_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.title = (TextView) view.findViewById(R.id.title);

        view.setTag(viewHolder);
        return view;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public Identity getIdentity(int position) {
        return identities.get(position);
    }

    @Override
    public int getCount() {
        return identities.size();
    }

    @Override
    public Object getItem(int position) {
        return getIdentity(position);
    }

    @Override
    public long getItemId(int position) {
        return identities.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view without a holder tag is inflated again, so the cast below always finds a
        // ViewHolder.
        if (view == null || view.getTag() == null) {
            view = createView(inflater, parent);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Identity identity = getIdentity(position);
        // An identity with an empty title is shown by its username instead.
        viewHolder.title.setText(identity.getTitle().isEmpty() ? identity.getUsername() : identity.getTitle());
        viewHolder.icon.setImageResource(R.drawable.ic_identity_black);

        // For example, with selectedPosition 2, row 2 gets accentColor on both its icon and its
        // text, and every other row gets textColor. SRC_IN keeps the icon's shape but replaces its
        // pixels with that colour.
        int color = selectedPosition == position ? accentColor : textColor;
        viewHolder.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        viewHolder.title.setTextColor(color);
        view.setTag(viewHolder);
        return view;
    }

    private static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }
}
