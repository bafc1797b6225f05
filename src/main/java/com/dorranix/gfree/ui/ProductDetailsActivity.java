/*
 * Hosts ProductDetailsFragment full-screen for a product sent in the launching intent, which
 * newIntent builds.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorranix.gfree.models.Product;

public class ProductDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present: setTitle below dereferences the product and throws if it is
        // missing.
        Product product = (Product) getIntent().getSerializableExtra("PRODUCT");
        ProductDetailsFragment fragment = ProductDetailsFragment.newInstance(product, true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, including recreation, so the content area always holds
        // exactly one details fragment.
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commitAllowingStateLoss();

        setTitle(product.getTitle());
    }

    public static Intent newIntent(Context context, Product product) {

        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra("PRODUCT", product);
        return intent;
    }
}
