/*
 * Opens the PDF at the path extra read-only, renders every page into a bitmap and stacks one
 * ImageView per page in the pdf_pages layout. The title extra goes on a toolbar whose back arrow
 * finishes the activity. Any failure while opening or rendering is logged and reported by a short
 * toast, and pages added before the failure stay on screen.
 */
package com.velralin.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velralin.R;

import java.io.File;

/**
 * Shows a downloaded PDF (extras path, title), one picture per page.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        Toolbar toolbar = findViewById(R.id.toolbar_pdf);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        LinearLayout pages = findViewById(R.id.pdf_pages);
        File file = new File(getIntent().getStringExtra("path"));
        // try-with-resources closes the renderer and then the descriptor, in reverse order of
        // opening, even when a page throws.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // A PdfRenderer allows only one open page at a time, so each page is closed by its
                // own try before the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Twice the page's size, so a 600 by 800 page gives a 1200 by 1600 bitmap for
                    // sharper display.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // Rendering leaves unpainted areas transparent, so filling with white first
                    // gives the page its paper background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to open the file", Toast.LENGTH_SHORT).show();
        }
    }
}
