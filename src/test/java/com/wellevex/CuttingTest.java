/*
 * Drives the cutting screens end to end through MockMvc with CSRF tokens, using helpers inherited
 * from InventoryTestSupport. Each test builds its own job card with a time-based sku, so rows from
 * other tests do not match its filters. The tests cover receiving a card into bundles and IN legs,
 * running balances and summaries, grouping bundles into master bundles, the bundle and
 * master-bundle filters, the barcode PDF and the bundle view. Flash messages from post-redirect
 * steps are checked by replaying the flash map on a follow-up GET and looking for the text in the
 * page.
 */
package com.wellevex;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.wellevex.model.ctp.Bundle;
import com.wellevex.model.ctp.InventorySummary;
import com.wellevex.model.ctp.InventoryTransactionLeg;
import com.wellevex.model.ctp.JobCard;
import com.wellevex.model.ctp.MasterBundle;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

class CuttingTest extends InventoryTestSupport {

    /**
     * ISO date strings as the date filters take them; tomorrow and yesterday serve as bounds that
     * must exclude today's rows.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    /** Groups the bundles through the master-bundle screen and returns the new id. */
    private long group(Bundle... bundles) throws Exception {
        // Ids are joined with commas, the form the bundleIds parameter takes.
        String ids = java.util.Arrays.stream(bundles).map(bundle -> "" + bundle.getId()).collect(java.util.stream.Collectors.joining(","));
        MvcResult result = mvc.perform(post("/cutting/generate-master-barcode").with(csrf()).param("bundleIds", ids)).andReturn();
        // The success flash holds the new master id after a fixed prefix.
        String success = (String) result.getFlashMap().get("success");
        // Replaying the flash on the GET checks that the page shows the message.
        mvc.perform(get("/cutting/generate-master-barcode").flashAttrs(result.getFlashMap())).andExpect(content().string(containsString(success)));
        // Example: "Successfully Created Master Bundle : 42" leaves "42", parsed to 42.
        return Long.parseLong(success.replace("Successfully Created Master Bundle : ", ""));
    }

    @Test
    void receiveJobCardMakesBundlesAndInLegs() throws Exception {
        long account = account(1, false);
        JobCard card = card("rc-" + System.nanoTime());
        // Account 0 counts as missing: the receive is refused with this flash error and no bundles
        // are made.
        assertThat(receive(card, 0).getFlashMap().get("error")).isEqualTo("JobCard | Account can`t be empty");
        assertThat(bundles(card)).isEmpty();

        MvcResult result = receive(card, account);
        mvc.perform(get("/cutting/receive-inventory").flashAttrs(result.getFlashMap()))
                .andExpect(content().string(containsString("Inventory Success Received")));
        List<Bundle> bundles = bundles(card);
        // The test card yields three bundles: two Front pieces and one Sleeve.
        assertThat(bundles).extracting(Bundle::getType).containsExactlyInAnyOrder("Front", "Front", "Sleeve");
        assertThat(bundles).allSatisfy(bundle -> {
            // Each bundle barcode is a 15-character random string and each bundle wraps a quantity
            // of 5.
            assertThat(bundle.getBarcode()).hasSize(15);
            assertThat(bundle.getWrapQuantity()).isEqualByComparingTo("5");
        });
        // Receiving flips the card's inventory status from NOT_RECEIVED_YET to RECEIVED.
        assertThat(jobCardService.findCardRecursively(card.getId()).getInventoryStatus()).isEqualTo("RECEIVED");
    }

    @Test
    void transactionsAndSummaryShowRunningBalances() throws Exception {
        long account = account(1, false);
        receive(card("ts-" + System.nanoTime()), account);
        List<InventoryTransactionLeg> legs = modelList("transactions", get("/cutting/inventory-transactions").param("account-id", "" + account));
        // Each leg becomes type, quantity, piece type and balance; "IN1Front2" is the second Front
        // leg, whose running balance rose from 1 to 2.
        assertThat(legs).extracting(leg -> leg.getType() + leg.getQuantity().intValue() + leg.getParentDocumentPieceType() + leg.getBalance().intValue())
                .containsExactlyInAnyOrder("IN1Front1", "IN1Front2", "IN1Sleeve1");
        // All three legs belong to one transaction.
        assertThat(legs).extracting(InventoryTransactionLeg::getTransactionId).containsOnly(legs.get(0).getTransactionId());
        // The transaction records the logged-in test user as its generator.
        assertThat(legs.get(0).getTransaction().getGeneratedBy()).isEqualTo("tester");
        mvc.perform(get("/cutting/inventory-transactions").param("account-id", "" + account))
                .andExpect(content().string(containsString("Transaction Against BUNDLE")));
        List<InventorySummary> summaries = modelList("summaries", get("/cutting/inventory-summary").param("account-id", "" + account));
        // The summary keeps one final balance per piece type: Front 2, Sleeve 1.
        assertThat(summaries).extracting(summary -> summary.getParentDocumentPieceType() + summary.getBalance().intValue())
                .containsExactlyInAnyOrder("Front2", "Sleeve1");
    }

    @Test
    void masterBundleGroupsTheChosenBundles() throws Exception {
        JobCard card = card("mb-" + System.nanoTime());
        receive(card, account(1, false));
        List<Bundle> bundles = bundles(card);
        String masterId = "" + group(bundles.get(0), bundles.get(1));
        // An empty bundleIds list must come back as the error flash, not a new master.
        MvcResult result = mvc.perform(post("/cutting/generate-master-barcode").with(csrf()).param("bundleIds", "")).andReturn();
        mvc.perform(get("/cutting/generate-master-barcode").flashAttrs(result.getFlashMap()))
                .andExpect(content().string(containsString("Bundles can`t be empty")));

        assertThat(modelList("bundles", get("/cutting/get-child-bundles").param("master-id", masterId)))
                .extracting("id").containsExactlyInAnyOrder(bundles.get(0).getId(), bundles.get(1).getId());
        // Pairs of parameter name and value; each filter alone must still find the new master.
        String[][] matching = {{"id", masterId}, {"jc-id", "" + card.getId()}, {"start-date", TODAY}, {"end-date", TODAY}};
        for (String[] filter : matching) {
            List<MasterBundle> masters = modelList("masterBundles", get("/cutting/master-bundles").param(filter[0], filter[1]));
            assertThat(masters).extracting(master -> "" + master.getId()).contains(masterId);
            assertThat(masters).extracting(MasterBundle::getJobCardId).contains(card.getId());
        }
        // The id filter is exact, and count caps the list at one row.
        assertThat(modelList("masterBundles", get("/cutting/master-bundles").param("id", masterId))).hasSize(1);
        assertThat(modelList("masterBundles", get("/cutting/master-bundles").param("count", "1"))).hasSize(1);
        // Today as both start and end matches, while tomorrow as start or yesterday as end finds
        // nothing, so the bounds include the day itself.
        assertThat(modelList("masterBundles", get("/cutting/master-bundles").param("id", masterId).param("start-date", TOMORROW))).isEmpty();
        assertThat(modelList("masterBundles", get("/cutting/master-bundles").param("id", masterId).param("end-date", YESTERDAY))).isEmpty();
    }

    @Test
    void bundleListFiltersNarrow() throws Exception {
        String sku = "bl-" + System.nanoTime();
        JobCard card = card(sku);
        receive(card, account(1, false));
        List<Bundle> all = bundles(card);
        // Three bundles, all tied to this card.
        assertThat(all).hasSize(3).allSatisfy(bundle -> assertThat(bundle.getJobCardId()).isEqualTo(card.getId()));
        Bundle sleeve = all.stream().filter(bundle -> bundle.getType().equals("Sleeve")).findFirst().orElseThrow();
        // Grouping only the sleeve splits the bundles into one GROUPED and two NOT_GROUPED.
        long masterId = group(sleeve);
        // Rows of parameter, value and expected size; the sku filter matches 2 of the 3 bundles,
        // and count 2 caps the list at 2.
        Object[][] expected = {{"id", "" + sleeve.getId(), 1}, {"sku", sku, 2}, {"master-id", "" + masterId, 1}, {"type", "Sleeve", 1},
                {"status", "GROUPED", 1}, {"status", "NOT_GROUPED", 2}, {"start-date", TODAY, 3}, {"end-date", TODAY, 3},
                {"start-date", TOMORROW, 0}, {"end-date", YESTERDAY, 0}, {"count", "2", 2}};
        for (Object[] filter : expected) {
            // The as label names the failing filter in the assertion message.
            assertThat(bundles(card, (String) filter[0], (String) filter[1])).as(filter[0] + "=" + filter[1]).hasSize((Integer) filter[2]);
        }
    }

    /**
     * Posts the ids as repeated parameters, requires a PDF response and returns the extracted text
     * of every page.
     */
    private String pdfText(String artifactType, Object... ids) throws Exception {
        byte[] pdf = mvc.perform(post("/cutting/generate-barcodes").with(csrf()).param("artifactType", artifactType)
                        .param("ids", java.util.Arrays.stream(ids).map(String::valueOf).toArray(String[]::new)))
                .andExpect(content().contentType("application/pdf")).andReturn().getResponse().getContentAsByteArray();
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs up to and including the page count.
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(new PdfTextExtractor(reader).getTextFromPage(page));
        return text.toString();
    }

    @Test
    void barcodePdfHoldsTheChosenBarcodes() throws Exception {
        JobCard card = card("bc-" + System.nanoTime());
        receive(card, account(1, false));
        List<Bundle> bundles = bundles(card);
        // Only the two chosen barcodes may appear; the third bundle's must not.
        assertThat(pdfText("BUNDLE", bundles.get(0).getId(), bundles.get(1).getId()))
                .contains(bundles.get(0).getBarcode(), bundles.get(1).getBarcode()).doesNotContain(bundles.get(2).getBarcode());
        long masterId = group(bundles.get(2));
        String masterBarcode = modelList("masterBundles", get("/cutting/master-bundles").param("id", "" + masterId))
                .stream().map(master -> ((MasterBundle) master).getBarcode()).findFirst().orElseThrow();
        assertThat(pdfText("MASTER_BUNDLE", masterId)).contains(masterBarcode, "Master Bundle " + masterId);
        // The unknown type's exception propagates out of the MockMvc call, so the test sees it
        // directly.
        assertThatThrownBy(() -> pdfText("PALLET", masterId)).hasMessageContaining("Unknown artifact type");
    }

    @Test
    void bundleViewShowsTheBundle() throws Exception {
        JobCard card = card("bv-" + System.nanoTime());
        receive(card, account(1, false));
        Bundle bundle = bundles(card).get(0);
        // The view page must show the bundle's barcode.
        mvc.perform(get("/inventory-artifacts/bundle/" + bundle.getId())).andExpect(content().string(containsString(bundle.getBarcode())));
    }
}
