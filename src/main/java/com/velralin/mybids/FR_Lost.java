/*
 * Loads auctions from the server with action_type "lost", page by page, and shows them in a
 * RecyclerView of cards that open a details screen. Each call to loadApi posts the current page
 * number, and its callback appends parsed AuctionsObject items to the shared auctionobjs list that
 * the adapter reads, then advances spage. The flags loading and scrollFlag gate the scroll
 * listener so that only one request runs at a time and paging stops once a short or empty page
 * arrives. Error statuses and network failures are shown through a custom dialog sized to the
 * screen.
 */
package com.velralin.mybids;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velralin.AppConstants;
import com.velralin.R;
import com.velralin.home.FragmentLifecycle;
import com.velralin.main.AuctionDetailsPage;
import com.velralin.main.models.AuctionsObject;
import com.velralin.networkcalls.APIResponse;
import com.velralin.networkcalls.RetrofitClient;
import com.velralin.util.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FR_Lost extends Fragment implements FragmentLifecycle {

    /**
     * Next page number to request; it starts at 1, returns to 1 on every fresh load, and is
     * incremented only after a non-empty batch arrives.
     */
    int spage = 1;
    Gson gson = new Gson();
    RecyclerView rc_closelost;
    LinearLayoutManager layoutManager;
    MyAdapter myAdapter;
    /**
     * loading is true while a request is in flight and stays true after an empty batch; scrollFlag
     * becomes true once a page holds fewer than 20 items. Either one stops the scroll listener
     * from requesting more.
     */
    boolean loading, scrollFlag;
    /**
     * The adapter holds this same list instance, so items appended here show up after
     * notifyDataSetChanged without a new adapter.
     */
    ArrayList<AuctionsObject> auctionobjs = new ArrayList<>();
    /**
     * Set in onAttach and used for resources, requests, dialogs and intents, so it must be set
     * before onCreateView or loadApi run.
     */
    Activity act_context;
    AuctionsObject auctionsObject;
    /**
     * When non-empty, the scroll listener resets spage to 1 before loading, which makes it reload
     * the first page instead of fetching the next one.
     */
    String auctionId = "";
    private ProgressBar pbr;
    DisplayMetrics metrics;
    private float screenSize;
    int width = 0;
    int height = 0;

    LinearLayout lay_noresult;
    AppCompatImageView img_noresult;
    AppCompatTextView tv_noresult;
    /**
     * Static, so it is shared by every instance of this fragment; it is set to true when a search
     * suggestion is picked.
     */
    public static boolean serach_flag;
    ListView search_list;
    EditText searchEditText;

    /**
     * The search_list passed here is the list that onResumeFragment attaches its click handler to.
     */
    public FR_Lost(ListView search_list) {
        this.search_list = search_list;
    }

    public FR_Lost() {

    }


    /**
     * Called when this fragment becomes the visible page: it reloads from page 1 and then hooks up
     * suggestion clicks.
     */
    @Override
    public void onResumeFragment() {
        spage = 1;
        loadApi("");

        // Picking a suggestion clears the current items, copies the chosen text into the search
        // field, hides the suggestion list and reloads from page 1.
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                serach_flag = true;
                auctionobjs.clear();
                String auctionChoice = search_list.getItemAtPosition(position).toString();
                searchEditText.setText(auctionChoice);
                String[] serachTitle = auctionChoice.trim().split("\\-");
                int last = serachTitle.length - 1;
                String searchbidTitle = serachTitle[last];
                search_list.setVisibility(View.GONE);
                spage = 1;
                loadApi("");
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Keeps the host only when the context is an Activity; otherwise act_context stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            act_context = (Activity) context;
        }
    }

    /**
     * Inflates the shared list layout, tints the paging spinner with the primary color, installs
     * the paging scroll listener and starts the first load.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_other, container, false);

        rc_closelost = root_view.findViewById(R.id.rcv_active);
        lay_noresult = root_view.findViewById(R.id.lay_noresult);
        img_noresult = root_view.findViewById(R.id.img_noresult);
        tv_noresult = root_view.findViewById(R.id.tv_noresult);


        pbr = root_view.findViewById(R.id.load_progress_active);
        pbr.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(act_context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // Infinite scroll: nearing the end of the list asks for the next page, unless a request is
        // running or the last page has already arrived.
        rc_closelost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 items loaded, the first visible position at 14 and 6 rows on
                // screen, 14 + 6 = 20 >= 20, so page 2 is requested.
                if (!loading && auctionobjs.size() > 0 && !loading && !scrollFlag) {

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    // load the next page once the end of the list is visible
                    if ((visibleItemCount + layoutManager.findFirstVisibleItemPosition()) >= totalItemCount) {
                        if (!loading) {
                            loading = true;
                            if (!auctionId.equals("")) {
                                spage = 1;
                            }
                            loadApi("online");
                        }
                    }
                }
            }
        });
        // The first load passes an empty type, while scroll-triggered loads pass "online".
        loadApi("");
        return root_view;
    }

    /**
     * Builds the POST parameters for the given page and hands them to RetrofitClient; the callback
     * fills auctionobjs and chooses among the list, the empty state or an alert.
     */
    public void loadApi(String type) {
        // A first-page load empties the list and refreshes any existing adapter right away, so
        // stale rows are not shown while the request runs.
        if (spage == 1) {
            auctionobjs.clear();
            if (myAdapter != null)
                myAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> PostPatams = new HashMap<>();
        PostPatams.put("action", act_context.getResources().getString(R.string.loadallpostauctions));
        PostPatams.put("spage", spage + "");
        PostPatams.put("app_type", act_context.getResources().getString(R.string.auctions_app_type));
        PostPatams.put("trade_in_auction", "y");
        PostPatams.put("app_latitude", Pref.getIn().getLatitude() + "");
        PostPatams.put("app_longitude", Pref.getIn().getLongitude() + "");
        PostPatams.put("action_type", "lost");

        // Sets loading before the request is sent, which blocks the scroll listener from firing a
        // second request for the same page.
        scrollFlag = false;
        loading = true;
        // The spinner is shown only for later pages; a first-page load does not show it.
        if (spage > 1) {
            pbr.setVisibility(View.VISIBLE);
        }


        // type is passed through to doBackProcess unchanged.
        RetrofitClient.getInstance().doBackProcess(act_context, PostPatams, type, new APIResponse() {
            @Override
            public void onSuccess(String response) {

                // On page 1 the list is cleared again and the current adapter is reattached; later
                // pages only hide the spinner shown in loadApi.
                if (spage == 1) {
                    auctionobjs.clear();
                    rc_closelost.setAdapter(myAdapter);
                } else {
                    pbr.setVisibility(View.GONE);
                }

                try {
                    JSONObject jr_parent = new JSONObject(response);
                    int status = jr_parent.getInt("status");

                    if (status == 1) {
                        JSONArray jarr_auctions = jr_parent.getJSONArray("auction_list");

                        for (int i = 0; i < jarr_auctions.length(); i++) {

                            auctionsObject = gson.fromJson(jarr_auctions.getJSONObject(i).toString(), AuctionsObject.class);
                            auctionobjs.add(auctionsObject);
                        }
                        // The page size is treated as 20: a batch of, say, 7 items marks the last
                        // page, so no further scroll loads happen.
                        if (jarr_auctions.length() < 20) {
                            scrollFlag = true;
                        }
                        // Only a non-empty batch releases loading and advances spage.
                        if (jarr_auctions.length() > 0) {
                            loading = false;


                            // The first page gets a new layout manager and a new adapter over the
                            // same list, and later pages just notify the existing adapter. The
                            // layoutManager field is first assigned here, and the scroll listener
                            // reads it.
                            if (spage == 1) {
                                lay_noresult.setVisibility(View.GONE);
                                rc_closelost.setVisibility(View.VISIBLE);
                                layoutManager = new LinearLayoutManager(act_context);
                                rc_closelost.setLayoutManager(layoutManager);
                                myAdapter = new MyAdapter(auctionobjs);
                                rc_closelost.setAdapter(myAdapter);

                            } else {
                                myAdapter.notifyDataSetChanged();
                            }
                            // Example: after page 1 returns 20 items, spage becomes 2, so the next
                            // scroll request asks for page 2.
                            spage++;
                        } else {
                            if (spage == 1 && jarr_auctions.length() == 0) {
                                lay_noresult.setVisibility(View.VISIBLE);
                                rc_closelost.setVisibility(View.GONE);
                                tv_noresult.setText(getResources().getString(R.string.Losses));
                                img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_lost));
                            }
                            // An empty batch leaves loading true, so scrolling cannot trigger
                            // further requests until a new first-page load resets it.
                            loading = true;
                        }
                    } else if (status == 5) {
                        // Status 5 on the first page shows the "no losses" empty state; on later
                        // pages it shows the server's details text and stops paging through
                        // scrollFlag.
                        if (spage == 1) {
                            lay_noresult.setVisibility(View.VISIBLE);
                            rc_closelost.setVisibility(View.GONE);
                            tv_noresult.setText(getResources().getString(R.string.Losses));
                            img_noresult.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_lost));
                        } else {
                            String details = jr_parent.getString("details");
                            Toast.makeText(act_context, details + "", Toast.LENGTH_SHORT).show();
                            myAdapter.notifyDataSetChanged();
                            scrollFlag = true;
                        }

                    } else {
                        // Any status other than 1 or 5 is turned into an alert dialog by
                        // apiStatusRes.
                        apiStatusRes(act_context, status, jr_parent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Releasing loading without advancing spage lets the next scroll retry the same
                // page.
                loading = false;
                if (spage > 1)
                    pbr.setVisibility(View.GONE);
                apiFailure(act_context, error);
            }
        });

    }

    /**
     * Maps a non-success status to an alert. Status 3 builds its text from the validation errors,
     * 8 and 12 pass their code to alertMessage, and every other status shows the details field.
     * Parsing errors are caught and only printed.
     */
    public void apiStatusRes(Activity activity, int status, JSONObject object) {
        if (status == 3) {
            try {
                String title = object.getString("details");

                JSONObject jsonObject1 = object.getJSONObject("validationErrors");
                JSONArray arr_validationError = jsonObject1.getJSONArray("validationerror");
                String text = "";
                // Each pass overwrites text, so the dialog shows the description of the last
                // validation entry, or an empty text when the array is empty.
                for (int i = 0; i < arr_validationError.length(); i++) {
                    JSONObject object1 = arr_validationError.getJSONObject(i);

                    text = object1.getString("description");
                }

                alertMessage(activity, title, text, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (status == 8) {
            try {
                alertMessage(activity, "Alert..!", object.getString("details"), "8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (status == 12) {
            try {
                alertMessage(activity, "Alert..!", object.getString("details"), "12");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                alertMessage(activity, "Alert..!", object.getString("details"), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a title-less dialog with the given title and text and an OK button that dismisses it.
     */
    public void alertMessage(Activity context, String title, String text, final String status) {

        final Dialog myDialog = new Dialog(context, R.style.ThemeDialogCustom);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.custom_alert_dialogue);
        AppCompatTextView al_title = myDialog.findViewById(R.id.alert_title);
        AppCompatTextView al_text = myDialog.findViewById(R.id.alert_text);
        al_title.setText(title);
        al_text.setText(text);
        View btn_ok = myDialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // The dialog takes 6/7 of the screen width and 4/5 of its height. Example: on a 1080x1920
        // screen, 6*1080/7 = 925 with integer division, and 4*1920/5 = 1536.
        myDialog.getWindow().setLayout(6 * width / 7, 4 * height / 5);
        myDialog.show();
    }

    /**
     * An empty message is replaced with a generic connection-failure text, and any other message
     * is shown as it is.
     */
    public void apiFailure(Activity context, String msg) {
        if (msg.equals("")) {
            try {
                alertMessage(context, "Oops..!", "Connection failed, please try again", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                alertMessage(context, "Oops..!", msg, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds one auction at position pos into the card views and makes the card open the details
     * page for that auction.
     */
    public void SetData(CasesHolder holder, int pos, ArrayList<AuctionsObject> data) {
        holder.tv_title.setText(data.get(pos).getAuction_title());
        holder.tv_kms.setText(data.get(pos).getAuction_odometer());
        holder.tv_year.setText(data.get(pos).getAuction_mfg_date());
        holder.tv_reg_no.setText(data.get(pos).getAuction_regno());
        holder.tv_fuel.setText(data.get(pos).getAuction_fuel());
        holder.img_camara_cnt.setText(data.get(pos).getAuction_images_count());
        holder.tv_message.setText(data.get(pos).getAuction_winningmessage());


        // The winning message is colored by wcolor, compared without regard to case; a value other
        // than red, green or orange leaves the current text color in place.
        if (data.get(pos).getWcolor().equalsIgnoreCase("red")) {
            holder.tv_message.setTextColor(Color.RED);
        } else if(data.get(pos).getWcolor().equalsIgnoreCase("green")){
            holder.tv_message.setTextColor(Color.parseColor("#008A00"));
        }else if(data.get(pos).getWcolor().equalsIgnoreCase("orange")){
            holder.tv_message.setTextColor(Color.parseColor("#FFA500"));
        }



        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.drawable.no_image_gallery);


        // Glide loads the first image into the card and shows the placeholder until it arrives;
        // the request is tied to this fragment's lifecycle.
        Glide.with(FR_Lost.this).load(data.get(pos).getAuction_first_image()).apply(requestOptions).into(holder.img_car);


        // Records an analytics event, then opens AuctionDetailsPage with the auction and event ids
        // and "lost" as the source screen, using a left-slide transition.
        holder.closed_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.eventTrack(act_context,"Auctions","Auctions|Lost|Details");
                Intent intent = new Intent(act_context, AuctionDetailsPage.class);
                intent.putExtra("auction_id", data.get(pos).getAuction_id());
                intent.putExtra("auction_event_id", data.get(pos).getAuction_event_id());
                intent.putExtra("from_screen", "lost");
                startActivity(intent);
                act_context.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        });
    }

    /**
     * Adapter over the shared auction list; binding is delegated to SetData in the outer fragment.
     */
    private class MyAdapter extends RecyclerView.Adapter<CasesHolder> {
        ArrayList<AuctionsObject> data;

        /**
         * Also stores the screen metrics in the outer fragment's width, height and screenSize
         * fields.
         */
        private MyAdapter(ArrayList<AuctionsObject> data) {
            this.data = data;
            metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            // screenSize ends up as 70% of the shorter screen side. Example: for 1080x1920, min is
            // 1080 and 1080 - 324 = 756.
            screenSize = Math.min(width, height);
            screenSize = (float) (screenSize - (screenSize * 0.3));
        }

        @NonNull
        @Override
        public CasesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CasesHolder(getLayoutInflater().inflate(R.layout.item_closedlost, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CasesHolder holder, int position) {
            SetData(holder, position, data);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Each position reports its own view type, so RecyclerView only reuses a holder for the
         * same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Caches the views of one item_closedlost card, looked up once when the holder is created.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tv_title, tv_amount, tv_current_bid, tv_year, tv_reg_no, tv_kms, tv_fuel, img_camara_cnt, tv_message;
        AppCompatImageView img_car;
        CardView closed_card;

        public CasesHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_current_bid = view.findViewById(R.id.tv_current_bid);
            tv_year = view.findViewById(R.id.tv_year);
            tv_reg_no = view.findViewById(R.id.tv_reg_no);
            tv_kms = view.findViewById(R.id.tv_kms);
            tv_fuel = view.findViewById(R.id.tv_fuel);
            img_camara_cnt = view.findViewById(R.id.img_camara_cnt);
            tv_message = view.findViewById(R.id.tv_message);
            img_car = view.findViewById(R.id.img_car);
            closed_card = view.findViewById(R.id.closed_card);

        }
    }
}
