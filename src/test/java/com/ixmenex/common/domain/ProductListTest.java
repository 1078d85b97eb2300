/*
 * Tests ProductList on its own, without Android: codes joining products, refused repeats, the
 * listeners that shape each add, the counts, and the JSON round trip. Rows are built like product
 * JSON, all in colour BK, with style, size and UID varying.
 */
package com.ixmenex.common.domain;

import static com.ixmenex.common.domain.Product.Field.PRODUCT_CODE;
import static com.ixmenex.common.domain.Product.Type.BARCODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of adding scanned codes to the products of a work, and the counts taken from them. */
public class ProductListTest {

    /**
     * Colour is fixed to BK, so two rows differ only in style, size and UID.
     */
    private static JsonObject row(String style, String size, String uid) {
        JsonObject row = new JsonObject();
        row.addProperty("CD_STYLE", style);
        row.addProperty("CD_COLOR", "BK");
        row.addProperty("CD_SIZE", size);
        row.addProperty("CD_UID", uid);
        return row;
    }

    @Test
    public void tagAlreadyCountedIsRefused() {
        ProductList<String> list = new ProductList<>();
        Product<String> product = new Product<>("S1", "BK", "95");
        product.addCode("TAG1");
        product.qty = 1;
        list.add(product);

        // TAG1 is already a code of the listed product, so the RFID add returns null and qty stays
        // 1. find by CODE still returns the same instance.
        assertNull(list.add(Product.Type.RFID, PRODUCT_CODE, "TAG1"));
        assertEquals(1, list.sizeOfQty());
        assertSame(product, list.find(Product.Field.CODE, "TAG1"));
    }

    /** Codes of one key count on one product; validaters judge new products only; the exist listener limits repeats. */
    @Test
    public void barcodesJoinTheirProductWithinTheRules() {
        List<Boolean> quiet = new ArrayList<>();
        // The validater records each continuousRead flag and passes only while the list is empty.
        // It approves the first product and refuses S2.
        ProductList<String> list = new ProductList<>((l, type, p, continuousRead) -> quiet.add(continuousRead) && l.isEmpty());
        list.setOnProductInfoCreateListener(p -> p.INFO = "info");
        // A repeat of an existing barcode is taken only while qty is below 2. The second 8801
        // raises qty from 1 to 2, and the third is refused.
        list.setOnExistBarcodeAddedListener(p -> p.qty < 2);
        list.setOnConvertListener(new OnConvertListener<String>() {
            @Override
            public Product<String> onConvertBarcode(String barcode, JsonObject json, Product<String> product) {
                // Size 100 is dropped here, so 8803 never reaches the validater. That is why the
                // flag list holds two entries: the first add and S2.
                return "100".equals(product.size) ? null : product;
            }
        });

        Product<String> first = list.add(BARCODE, PRODUCT_CODE, row("S1", "95", "8801"), false);
        assertSame(first, list.add(BARCODE, PRODUCT_CODE, row("S1", "95", "8801"), true));
        assertNull(list.add(BARCODE, PRODUCT_CODE, row("S1", "95", "8801"), true));
        assertNull(list.add(BARCODE, PRODUCT_CODE, row("S2", "95", "8802"), true));
        assertNull(list.add(BARCODE, PRODUCT_CODE, row("S1", "100", "8803"), true));

        assertEquals(1, list.size());
        assertEquals(2, first.qty);
        // Repeats add quantity, not codes, so 8801 is kept once.
        assertEquals(Arrays.asList("8801"), first.getCodes());
        assertEquals("info", first.INFO);
        assertEquals(Arrays.asList(false, true), quiet);
    }

    @Test
    public void countsAndSavedStateFollowTheCodes() {
        ProductList<String> list = new ProductList<>();
        // One size-95 scan and two scans of the size-100 barcode give qty 3 over 2 codes in 1
        // style.
        list.add(BARCODE, PRODUCT_CODE, row("S1", "95", "8801"));
        list.add(BARCODE, PRODUCT_CODE, row("S1", "100", "8802"));
        list.add(BARCODE, PRODUCT_CODE, row("S1", "100", "8802"));

        assertEquals(3, list.sizeOfQty());
        assertEquals(2, list.sizeOfCode());
        assertEquals(1, list.count(Product.Field.STYLE));
        // PRODUCT_CODE joins style, colour and size: S1 + BK + 100.
        assertEquals("S1BK100", list.find(Product.Field.CODE, "8802").get(PRODUCT_CODE));

        // The JSON round trip keeps both the quantities and the code order.
        ProductList<String> restored = ProductList.fromJsonArray(list.toJsonArray(), String.class);
        assertEquals(3, restored.sizeOfQty());
        assertEquals(list.codes(), restored.codes());
    }
}
