/*
 * Shows every stored BlokedNumbers row in a vertical RecyclerView, with a banner ad below it.
 * onCreate opens a Realm instance, runs the query and hands its results to BlockedAdapter, then
 * builds and loads the ad. onDestroy releases the ad view and closes the Realm instance, in that
 * order.
 */
package net.dalrolix.world.numberbook;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.realm.Realm;
import io.realm.RealmResults;

import net.evdavex.adapter.BlockedAdapter;
import net.evdavex.models.BlokedNumbers;

public class BlockedActivity extends AppCompatActivity {

    RecyclerView blockedRV;
    BlockedAdapter blockedAdapter;
    Realm mRealm;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);

        // Realm.init has to run before getDefaultInstance, or no default configuration exists for
        // the call to use.
        Realm.init(this);
        mRealm = Realm.getDefaultInstance();
        // findAll with no conditions returns every row of the class, so an empty table gives an
        // empty list rather than null.
        RealmResults<BlokedNumbers> number_list = mRealm.where(BlokedNumbers.class).findAll();
        blockedRV = (RecyclerView) findViewById(R.id.blocked_rv);
        blockedRV.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the live RealmResults, which follow later changes while mRealm stays
        // open, until the screen is destroyed.
        blockedAdapter = new BlockedAdapter(BlockedActivity.this, number_list);
        blockedRV.setAdapter(blockedAdapter);


        // MobileAds is initialized before the banner is made; the banner is created in code and
        // added into the layout container.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        LinearLayout rel_layout_bloc_add = (LinearLayout) findViewById(R.id.rel_layout_bloc_add);
        rel_layout_bloc_add.addView(adView);

        // Devices listed with addTestDevice get test ads from this request instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("D68A4A99B4D98631844CC6CA166EBE66")
                .addTestDevice("2162DE1B8D3C7FF93D7DDD34727D8CB5")
                .addTestDevice("F2F8BBA3A4952FBFAC3A61A9124F8755")
                .addTestDevice("A3D4333C6FD684CB3F2753B6CA917D13")
                .addTestDevice("9B921A7EA31D97B3AB71ED74410A7C40")
                .addTestDevice("30E726BB88FF897DD457F271B7C61A70")
                .addTestDevice("D35B3959CC200AA2B1096C2FA6FFAAB5")
                .addTestDevice("88A592334698054109F4815805551353")
                .addTestDevice("6837D218F85CDF72E09C9A73FEF83C70")
                .build();
        // A failure while loading is caught and printed, so the list still shows without an ad.
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        // Closing the Realm instance makes the results held by the adapter unreadable, so this has
        // to stay in onDestroy.
        mRealm.close();
        super.onDestroy();
    }
}
