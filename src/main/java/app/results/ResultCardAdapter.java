/*
 * Binds a list of ResultItem objects to RecyclerView cards inflated from result_card_view.
 * onCreateViewHolder inflates a card, and its ViewHolder looks up the title, two outcome texts and
 * 20 key/value rows once; onBindViewHolder then fills a reused holder from the item at that
 * position. Binding sets the title from studentNumber or hides it, picks one of the two outcome
 * texts, hides all 20 rows and re-shows one row per entry in order. The list given to the
 * constructor is read on every bind and count, so the adapter shows whatever it holds at that
 * moment.
 */
package app.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import weltaro.ye.com.sanaunif2.R;

/**
 * Cards have a fixed set of 20 rows, so an item shows at most 20 entries however many it carries.
 */
public final class ResultCardAdapter extends RecyclerView.Adapter<ResultCardAdapter.ViewHolder> {
    /**
     * Kept by reference from the constructor; getItemCount and onBindViewHolder both read it, so
     * changes to this list change what the adapter reports and binds.
     */
    public final ArrayList<ResultItem> results;
    /**
     * Used only to get the LayoutInflater for new cards.
     */
    public final Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to its parent itself; parent is
        // still passed so the layout's own layout parameters are applied.
        final View itemView = LayoutInflater.from(this.context)
                .inflate(R.layout.result_card_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Indexes results directly with the position RecyclerView passes; a position past the
        // list's current size makes get throw IndexOutOfBoundsException.
        final ResultItem item = this.results.get(position);
        // When showTitle is false the title is set to GONE and its text is left as it was, so it
        // takes no space and any old text stays unseen.
        if (item.showTitle) {
            // Numbers 1 to 5 get fixed labels; 0, negatives and numbers above 5 fall to the
            // default.
            switch (item.studentNumber) {
                case 1:
                    holder.title.setText("الطالب الأول");
                    break;
                case 2:
                    holder.title.setText("الطالب الثاني");
                    break;
                case 3:
                    holder.title.setText("الطالب الثالث");
                    break;
                case 4:
                    holder.title.setText("الطالب الرابع");
                    break;
                case 5:
                    holder.title.setText("الطالب الخامس");
                    break;
                default:
                    // The number is appended with no separator: studentNumber 12 yields the prefix
                    // text immediately followed by 12, and -1 yields the prefix followed by -1.
                    holder.title.setText(new StringBuilder("الطالب رقم")
                            .append(item.studentNumber)
                            .toString());
                    break;
            }
            // Visibility is set in both branches on every bind because a reused holder may still
            // carry the other state from an earlier item.
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // outcome is a Byte, so this unboxes it, and a null outcome throws NullPointerException.
        // Only 1 shows resultTrue; 0 and every other value show resultFalse.
        if (item.outcome == 1) {
            // Each branch sets both texts, so a recycled card never shows both outcomes or
            // neither.
            holder.resultFalse.setVisibility(View.GONE);
            holder.resultTrue.setVisibility(View.VISIBLE);
        } else {
            holder.resultTrue.setVisibility(View.GONE);
            holder.resultFalse.setVisibility(View.VISIBLE);
        }
        // A reused card first hides every row, so that none of a previous item's rows stays shown.
        for (LinearLayout row : new LinearLayout[]{holder.row1, holder.row2, holder.row3, holder.row4,
                holder.row5, holder.row6, holder.row7, holder.row8, holder.row9, holder.row10, holder.row11,
                holder.row12, holder.row13, holder.row14, holder.row15, holder.row16, holder.row17, holder.row18,
                holder.row19, holder.row20})
            row.setVisibility(View.GONE);
        // Each entry fills the next of up to 20 key/value rows; further entries are ignored.
        int rowNumber = 0;
        // A null entries list throws NullPointerException here, and an empty list leaves all 20
        // rows hidden. With 3 entries, rows 1 to 3 show and rows 4 to 20 keep the GONE set above.
        for (HashMap<String, String> entry : item.entries) {
            // Counting starts at 1 so the first entry goes to row 1; entry 21 and later give
            // rowNumber 21 and up, match no case and are skipped.
            ++rowNumber;
            // Only the first key in the map's iteration order is shown; for a HashMap with several
            // keys that order is unspecified and not insertion order, so which key appears is not
            // fixed. An empty map gives an empty array and throws ArrayIndexOutOfBoundsException.
            String key = entry.keySet().toArray()[0].toString();
            // Row N uses the fields rowN, keyN and valueN.
            switch (rowNumber) {
                case 1:
                    holder.row1.setVisibility(View.VISIBLE);
                    holder.key1.setText(key);
                    // The value is looked up by the same chosen key, so the key and value shown
                    // always come from one pair.
                    holder.value1.setText(entry.get(key));
                    break;
                case 2:
                    holder.row2.setVisibility(View.VISIBLE);
                    holder.key2.setText(key);
                    holder.value2.setText(entry.get(key));
                    break;
                case 3:
                    holder.row3.setVisibility(View.VISIBLE);
                    holder.key3.setText(key);
                    holder.value3.setText(entry.get(key));
                    break;
                case 4:
                    holder.row4.setVisibility(View.VISIBLE);
                    holder.key4.setText(key);
                    holder.value4.setText(entry.get(key));
                    break;
                case 5:
                    holder.row5.setVisibility(View.VISIBLE);
                    holder.key5.setText(key);
                    holder.value5.setText(entry.get(key));
                    break;
                case 6:
                    holder.row6.setVisibility(View.VISIBLE);
                    holder.key6.setText(key);
                    holder.value6.setText(entry.get(key));
                    break;
                case 7:
                    holder.row7.setVisibility(View.VISIBLE);
                    holder.key7.setText(key);
                    holder.value7.setText(entry.get(key));
                    break;
                case 8:
                    holder.row8.setVisibility(View.VISIBLE);
                    holder.key8.setText(key);
                    holder.value8.setText(entry.get(key));
                    break;
                case 9:
                    holder.row9.setVisibility(View.VISIBLE);
                    holder.key9.setText(key);
                    holder.value9.setText(entry.get(key));
                    break;
                case 10:
                    holder.row10.setVisibility(View.VISIBLE);
                    holder.key10.setText(key);
                    holder.value10.setText(entry.get(key));
                    break;
                case 11:
                    holder.row11.setVisibility(View.VISIBLE);
                    holder.key11.setText(key);
                    holder.value11.setText(entry.get(key));
                    break;
                case 12:
                    holder.row12.setVisibility(View.VISIBLE);
                    holder.key12.setText(key);
                    holder.value12.setText(entry.get(key));
                    break;
                case 13:
                    holder.row13.setVisibility(View.VISIBLE);
                    holder.key13.setText(key);
                    holder.value13.setText(entry.get(key));
                    break;
                case 14:
                    holder.row14.setVisibility(View.VISIBLE);
                    holder.key14.setText(key);
                    holder.value14.setText(entry.get(key));
                    break;
                case 15:
                    holder.row15.setVisibility(View.VISIBLE);
                    holder.key15.setText(key);
                    holder.value15.setText(entry.get(key));
                    break;
                case 16:
                    holder.row16.setVisibility(View.VISIBLE);
                    holder.key16.setText(key);
                    holder.value16.setText(entry.get(key));
                    break;
                case 17:
                    holder.row17.setVisibility(View.VISIBLE);
                    holder.key17.setText(key);
                    holder.value17.setText(entry.get(key));
                    break;
                case 18:
                    holder.row18.setVisibility(View.VISIBLE);
                    holder.key18.setText(key);
                    holder.value18.setText(entry.get(key));
                    break;
                case 19:
                    holder.row19.setVisibility(View.VISIBLE);
                    holder.key19.setText(key);
                    holder.value19.setText(entry.get(key));
                    break;
                case 20:
                    holder.row20.setVisibility(View.VISIBLE);
                    holder.key20.setText(key);
                    holder.value20.setText(entry.get(key));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the held list's size on every call rather than a stored count.
        return this.results.size();
    }

    /**
     * Stores both arguments as given, with no null check; a null results list fails at the first
     * getItemCount call.
     */
    public ResultCardAdapter(ArrayList<ResultItem> results, Context context) {
        this.results = results;
        this.context = context;
    }

    /**
     * Looks up every view once per card in its constructor, so binds only set text and visibility
     * on the stored fields.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields are numbered 1 to 20 to match the row numbers used in onBindViewHolder; keyN,
         * valueN and rowN always belong together.
         */
        public TextView title,
                resultTrue, resultFalse,
                key1, value1,
                key2, value2,
                key3, value3,
                key4, value4,
                key5, value5,
                key6, value6,
                key7, value7,
                key8, value8,
                key9, value9,
                key10, value10,
                key11, value11,
                key12, value12,
                key13, value13,
                key14, value14,
                key15, value15,
                key16, value16,
                key17, value17,
                key18, value18,
                key19, value19,
                key20, value20;
        /**
         * Row containers are what binding hides and shows; the key and value texts are only
         * filled.
         */
        public LinearLayout row1, row2,
                row3, row4, row5, row6, row7,
                row8, row9, row10, row11, row12,
                row13, row14, row15, row16,
                row17, row18, row19, row20;

        /**
         * findViewById returns null for an id not found in the inflated card, and the matching
         * field would then throw NullPointerException on the first bind.
         */
        public ViewHolder(View view) {
            super(view);
            // Row N pairs lnr_d_N with txt_c_N for the key and txt_v_N for the value.
            // txt_result_true goes to resultTrue and txt_result_false to resultFalse.
            this.title = view.findViewById(R.id.txt_multi);
            this.resultTrue = view.findViewById(R.id.txt_result_true);
            this.resultFalse = view.findViewById(R.id.txt_result_false);
            this.row1 = view.findViewById(R.id.lnr_d_1);
            this.key1 = view.findViewById(R.id.txt_c_1);
            this.value1 = view.findViewById(R.id.txt_v_1);
            this.row2 = view.findViewById(R.id.lnr_d_2);
            this.key2 = view.findViewById(R.id.txt_c_2);
            this.value2 = view.findViewById(R.id.txt_v_2);
            this.row3 = view.findViewById(R.id.lnr_d_3);
            this.key3 = view.findViewById(R.id.txt_c_3);
            this.value3 = view.findViewById(R.id.txt_v_3);
            this.row4 = view.findViewById(R.id.lnr_d_4);
            this.key4 = view.findViewById(R.id.txt_c_4);
            this.value4 = view.findViewById(R.id.txt_v_4);
            this.row5 = view.findViewById(R.id.lnr_d_5);
            this.key5 = view.findViewById(R.id.txt_c_5);
            this.value5 = view.findViewById(R.id.txt_v_5);
            this.row6 = view.findViewById(R.id.lnr_d_6);
            this.key6 = view.findViewById(R.id.txt_c_6);
            this.value6 = view.findViewById(R.id.txt_v_6);
            this.row7 = view.findViewById(R.id.lnr_d_7);
            this.key7 = view.findViewById(R.id.txt_c_7);
            this.value7 = view.findViewById(R.id.txt_v_7);
            this.row8 = view.findViewById(R.id.lnr_d_8);
            this.key8 = view.findViewById(R.id.txt_c_8);
            this.value8 = view.findViewById(R.id.txt_v_8);
            this.row9 = view.findViewById(R.id.lnr_d_9);
            this.key9 = view.findViewById(R.id.txt_c_9);
            this.value9 = view.findViewById(R.id.txt_v_9);
            this.row10 = view.findViewById(R.id.lnr_d_10);
            this.key10 = view.findViewById(R.id.txt_c_10);
            this.value10 = view.findViewById(R.id.txt_v_10);
            this.row11 = view.findViewById(R.id.lnr_d_11);
            this.key11 = view.findViewById(R.id.txt_c_11);
            this.value11 = view.findViewById(R.id.txt_v_11);
            this.row12 = view.findViewById(R.id.lnr_d_12);
            this.key12 = view.findViewById(R.id.txt_c_12);
            this.value12 = view.findViewById(R.id.txt_v_12);
            this.row13 = view.findViewById(R.id.lnr_d_13);
            this.key13 = view.findViewById(R.id.txt_c_13);
            this.value13 = view.findViewById(R.id.txt_v_13);
            this.row14 = view.findViewById(R.id.lnr_d_14);
            this.key14 = view.findViewById(R.id.txt_c_14);
            this.value14 = view.findViewById(R.id.txt_v_14);
            this.row15 = view.findViewById(R.id.lnr_d_15);
            this.key15 = view.findViewById(R.id.txt_c_15);
            this.value15 = view.findViewById(R.id.txt_v_15);
            this.row16 = view.findViewById(R.id.lnr_d_16);
            this.key16 = view.findViewById(R.id.txt_c_16);
            this.value16 = view.findViewById(R.id.txt_v_16);
            this.row17 = view.findViewById(R.id.lnr_d_17);
            this.key17 = view.findViewById(R.id.txt_c_17);
            this.value17 = view.findViewById(R.id.txt_v_17);
            this.row18 = view.findViewById(R.id.lnr_d_18);
            this.key18 = view.findViewById(R.id.txt_c_18);
            this.value18 = view.findViewById(R.id.txt_v_18);
            this.row19 = view.findViewById(R.id.lnr_d_19);
            this.key19 = view.findViewById(R.id.txt_c_19);
            this.value19 = view.findViewById(R.id.txt_v_19);
            this.row20 = view.findViewById(R.id.lnr_d_20);
            this.key20 = view.findViewById(R.id.txt_c_20);
            this.value20 = view.findViewById(R.id.txt_v_20);
        }
    }
}
