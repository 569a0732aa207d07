/*
 * Shows the offer of the pro version with a buy button and an Up arrow. The button hands the
 * purchase to Billing.purchase. When that returns false, it shows the not-paid message as a long
 * toast.
 */
package kb2.soft.carexpenses;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import billing.Billing;
import kb2.soft.carexpenses.common.AppConst;
import kb2.soft.carexpenses.common.AppSett;

/**
 * The offer of the pro version. Its purchase goes to the billing stand-in, which answers unpaid,
 * so AppConfig.pro stays as it is.
 */
public class ActivityPro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the layout inflates with it.
        setTheme(AppConst.theme_id[AppSett.theme]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(R.string.app_pro_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_revers);

        findViewById(R.id.btnProBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a false result gives feedback here; a true one leaves the screen as it is.
                if (!Billing.purchase(ActivityPro.this)) {
                    Toast.makeText(ActivityPro.this, R.string.pro_not_paid, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only closes the screen; nothing is stored.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
