/*
 * Builds a side menu with one row per entry of the right_img_list and right_type_list arrays,
 * placed in linear_content, and sends row clicks to the host MainActivity. A click passes its
 * position to setSelected, which moves the yellow highlight from the old row to the new one. The
 * position is then mapped through type, which either starts an activity or switches the content
 * fragment with a bundle carrying the row title. mSelected is the shared state between these
 * steps; it starts at 2, the row that type maps to TYPE_HOME.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zijunlin.Zxing.Demo.CaptureActivity;

import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.RenZhengActivity;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.UILApplication;
import pts.PhoneGap.namespace_2935.data.FragmentType;

public class RightTypeListFragment extends BaseFragment {

    private TypedArray array_img, array_type;
    private LayoutInflater inflater;
    private LinearLayout linear_content;
    private Intent intent;
    /**
     * Index of the highlighted row, used directly as a child index of linear_content, so it has to
     * stay below the row count.
     */
    private int mSelected = 2;

    // Content fragment index for each list position; -1 means the position opens an activity instead
    private int[] type = {-1, FragmentType.TYPE_SEARCH, FragmentType.TYPE_HOME, FragmentType.TYPE_PRODUCT,
            FragmentType.TYPE_SHOP, FragmentType.TYPE_LOGIN, -1, FragmentType.TYPE_MORE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init later looks up linear_content in this view, so the layout must contain that id.
        return inflater.inflate(R.layout.fragment_right_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here and not in onCreateView because it needs getView() to return the inflated
        // layout and getActivity() to be non-null.
        init();
    }

    @Override
    void addData(int type) {

    }

    @Override
    void init() {
        inflater = LayoutInflater.from(getActivity());

        array_img = getResources().obtainTypedArray(R.array.right_img_list);
        array_type = getResources().obtainTypedArray(R.array.right_type_list);
        linear_content = (LinearLayout) getView().findViewById(R.id.linear_content);
        // The row count follows array_img, and each title is read from array_type at the same
        // index.
        for (int i = 0; i < array_img.length(); i++) {
            View view = inflater.inflate(R.layout.item_listview_right_type, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_1);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_1);

            iv_icon.setImageDrawable(array_img.getDrawable(i));
            tv_title.setText(array_type.getString(i));

            // Rows 2 to 5 take their titles from UILApplication.str. If str is null, the
            // NullPointerException is swallowed and the title from array_type stays.
            try {
                switch (i) {
                    case 2:
                        tv_title.setText(UILApplication.str[0]);
                        break;
                    case 3:
                        tv_title.setText(UILApplication.str[1]);
                        break;
                    case 4:
                        tv_title.setText(UILApplication.str[2]);
                        break;
                    case 5:
                        tv_title.setText(UILApplication.str[3]);
                        break;
                }
            } catch (NullPointerException e) {
            }

            // The position tag is read back in onClick. tag_name stores the title after any
            // override, so the bundle carries the text that was shown.
            view.setTag(i);
            view.setTag(R.string.tag_name, tv_title.getText().toString());
            if (i == mSelected) {
                view.setBackgroundColor(getResources().getColor(R.drawable.yellow));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.valueOf(String.valueOf(v.getTag()));
                    String title = v.getTag(R.string.tag_name).toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    // Runs before dispatch. For positions 0 and 6 it changes nothing, so the
                    // highlight stays on the current content row.
                    setSelected(pos);
                    // The position is mapped through type. A -1 entry opens an activity, and the
                    // login type goes through the login check. Any other value is passed on as the
                    // content fragment index. type needs at least as many entries as
                    // right_img_list, or this lookup goes out of bounds.
                    switch (type[pos]) {
                        case -1:
                            // Only positions 0 and 6 act here, so any other -1 entry is ignored.
                            if (pos == 0) {
                                intent = new Intent(getActivity(), RenZhengActivity.class);
                                startActivity(intent);
                            } else if (pos == 6) {
                                // The scan is started from the activity, so its result arrives in
                                // MainActivity under REQUEST_CODE_QR_CODE and not in this
                                // fragment.
                                intent = new Intent(getActivity(), CaptureActivity.class);
                                getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_QR_CODE); // 接收二维码返回的结果
                            }
                            break;
                        case FragmentType.TYPE_LOGIN:
                            // A saved token sends the user to the member centre. Without one, the
                            // login fragment opens with the login title in place of the row title.
                            if (!TextUtils.isEmpty(new SaveInfoService(getActivity()).getData("token"))) {
                                bundle.putInt("flag", 0);
                                ((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_MEMBER, bundle);
                            } else {
                                bundle.putString("title", getResources().getString(R.string.login_title));
                                bundle.putInt("flag", 0);
                                ((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_LOGIN, bundle);
                            }
                            break;
                        default:
                            ((MainActivity) getActivity()).switchContentFragment(type[pos], bundle);
                            break;
                    }
                }
            });
            linear_content.addView(view);
        }
        // The arrays are released after the loop and are not touched again.
        array_img.recycle();
        array_type.recycle();
    }

    public int getSelectedPos() {
        return mSelected;
    }

    public void setSelected(final int position) {
        // These two positions open activities and are never highlighted, which keeps mSelected on
        // a content row.
        if (position == 0 || position == 6) {
            return;
        }
        // Posting to the UI thread lets callers outside the click handler change the highlight.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: with mSelected at 2, a click on row 4 clears row 2, colours row 4
                // yellow and sets mSelected to 4. A repeat click on row 4 does nothing.
                if (mSelected != position) {
                    linear_content.getChildAt(mSelected).setBackgroundColor(getResources().getColor(R.drawable.transparent));
                    linear_content.getChildAt(position).setBackgroundColor(getResources().getColor(R.drawable.yellow));
                    mSelected = position;
                }
            }
        });
    }
}
