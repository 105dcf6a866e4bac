package com.altero.pugpig.products;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPDocumentActionsView;
import com.altero.pugpig.ui.toolbar.PPToolbar;

/**
 * Home: the toolbar and the current edition's actions view.
 */
public class ContentViewController extends AppCompatViewController {
    private PPToolbar toolbar;
    private PPDocumentActionsView documentActionsView;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.content_view);
        toolbar = findViewById(R.id.content_toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        documentActionsView = findViewById(R.id.document_actions);
    }

    public PPToolbar toolbar() {
        return toolbar;
    }

    @Override
    protected void onDestroy() {
        documentActionsView.destroy();
        super.onDestroy();
    }
}
