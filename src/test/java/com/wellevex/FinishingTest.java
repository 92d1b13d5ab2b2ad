/*
 * Follows one job card from cutting through stitching, QA and finishing into packaging, mostly by
 * calling the services directly and reading stitched items back with JdbcTemplate. finishedItems
 * sets up the whole chain and stores the accounts, card, master id and stitched items in fields
 * that each test then inspects. legs counts an account's transaction legs by direction and
 * document type, and most assertions compare those counts against exact maps. The last tests drive
 * the finished-item list, the segregation form and the finished-item view through MockMvc.
 */
package com.wellevex;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.wellevex.dao.ctp.BundleWrapper;
import com.wellevex.model.ctp.FinishedItem;
import com.wellevex.model.ctp.FinishedItemWrapper;
import com.wellevex.model.ctp.InventoryTransactionLeg;
import com.wellevex.model.ctp.JobCard;
import com.wellevex.model.ctp.JobCardItem;
import com.wellevex.model.ctp.StitchedItemWrapper;
import com.wellevex.model.ctp.StitchingOfflineItem;
import com.wellevex.service.BundleService;
import com.wellevex.service.InventoryService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MvcResult;

class FinishingTest extends InventoryTestSupport {

    @Autowired
    private InventoryService inventoryService;
    @Autowired
    private BundleService bundleService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * JUnit makes a new instance per test method, so finishedItems refills these fields for every
     * test.
     */
    private long cutting, stitching, stitched, finished, packaging, masterId;
    private JobCard card;
    private List<StitchingOfflineItem> stitchedItems;

    /**
     * Receives a new card, groups all its bundles, moves them to stitching, stitches item 1 to its
     * expected 3 and item 2 to 1 of 2, and approves stitched items 0, 1 and 3 into finished items.
     */
    private List<FinishedItem> finishedItems(String sku) {
        // Fresh accounts per run keep each test's leg counts apart from other tests.
        cutting = account(1, false);
        stitching = account(2, false);
        stitched = account(2, false);
        finished = account(5, false);
        packaging = account(5, true);
        card = card(sku);
        inventoryService.receiveJobCardInventory(card.getId(), cutting);
        BundleWrapper wrapper = new BundleWrapper();
        // Only the job card id is set, so every bundle of the card goes into the master bundle.
        bundleService.getBundles(null, null, "" + card.getId(), null, null, null, null, null, null)
                .forEach(bundle -> wrapper.getBundleIds().add(bundle.getId()));
        masterId = bundleService.createMasterBundle(wrapper);
        // Receiving the master moves its bundles out of cutting and into stitching.
        inventoryService.receiveInventoryFromMasterBarcode(masterId, stitching);

        JobCard loaded = jobCardService.findCardRecursively(card.getId());
        loaded.setToAccountId(stitched);
        // Item 0 expects 3, so 4 is refused; the later count of four stitched items shows the
        // refused call left none behind.
        loaded.getItems().get(0).setProduction(BigDecimal.valueOf(4));
        assertThatThrownBy(() -> inventoryService.createStitchingOfflineItemsFromJobCard(loaded))
                .hasMessageContaining("exceeds from limit of expected Production");
        loaded.getItems().get(0).setProduction(BigDecimal.valueOf(3));
        loaded.getItems().get(1).setProduction(BigDecimal.ONE);
        inventoryService.createStitchingOfflineItemsFromJobCard(loaded);

        // The LIKE pattern matches both item skus, sku and sku-b, and ORDER BY id makes the
        // indexes below stable.
        stitchedItems = jdbc.query("SELECT * FROM stitching_offline_item WHERE job_card_id = ? AND sku LIKE ? ORDER BY id",
                new BeanPropertyRowMapper<>(StitchingOfflineItem.class), card.getId(), sku + "%");
        for (int i = 0; i < stitchedItems.size(); i++)
            stitchedItems.get(i).setQaStatus(i == 2 ? "REJECT" : "APPROVED");
        approve(stitchedItems);
        List<FinishedItem> items = bundleService.getFinishedItem(null, null, null, null, null, "" + card.getId(), null);
        // Sorting by id lines the finished items up with stitched items 0, 1 and 3.
        items.sort(Comparator.comparing(FinishedItem::getId));
        return items;
    }

    /** Sends the stitched items, with their QA statuses, to the finished account. */
    private void approve(List<StitchingOfflineItem> items) {
        StitchedItemWrapper wrapper = new StitchedItemWrapper();
        wrapper.setItems(items);
        wrapper.setFinishedAccountId(finished);
        inventoryService.createFinishedItemsAgainstStitchedItems(wrapper);
    }

    /** The legs of an account, counted by leg type and parent document type. */
    private Map<String, Long> legs(long account) {
        // Keys look like "IN BUNDLE"; values are leg counts.
        return inventoryService.findTransactionByAccountId(account).stream()
                .collect(Collectors.groupingBy(leg -> leg.getType() + " " + leg.getParentDocumentType(), Collectors.counting()));
    }

    @Test
    void inventoryMovesFromCuttingToFinished() {
        List<FinishedItem> items = finishedItems("ch-" + System.nanoTime());
        // Cutting has 3 IN legs from the receive and 3 OUT legs when the master was received.
        assertThat(legs(cutting)).isEqualTo(Map.of("IN BUNDLE", 3L, "OUT BUNDLE", 3L));
        assertThat(bundleService.getMasterBundles("" + masterId, null, null, null, null).get(0).getIsReceived()).isTrue();
        assertThat(legs(stitching)).isEqualTo(Map.of("IN BUNDLE", 3L, "OUT BUNDLE", 2L));
        assertThat(stitchedItems).hasSize(4).allSatisfy(item -> assertThat(item.getBarcode()).hasSize(15));
        assertThat(jobCardService.findCardRecursively(card.getId()).getItems())
                .extracting(item -> item.getTotalProduction().intValue()).containsExactly(3, 1);
        // Four stitched items came in and the three approved ones went out.
        assertThat(legs(stitched)).isEqualTo(Map.of("IN STITCHING_OFFLINE", 4L, "OUT STITCHING_OFFLINE", 3L));
        assertThat(legs(finished)).isEqualTo(Map.of("IN FINISHED_ITEM", 3L));
        assertThat(items).extracting(FinishedItem::getStitchedItemId)
                .containsExactly(stitchedItems.get(0).getId(), stitchedItems.get(1).getId(), stitchedItems.get(3).getId());

        // Approving finished item 0 into packaging sets its QA flag and adds one IN leg there.
        inventoryService.markFinishedItemsApproved(List.of(items.get(0).getId()), packaging);
        assertThat(bundleService.getFinishedItem("" + items.get(0).getId(), null, null, null, null, null, null).get(0).getIsQa()).isTrue();
        assertThat(legs(packaging)).isEqualTo(Map.of("IN FINISHED_ITEM", 1L));

        // Approving stitched item 3 again moves its finished item out and back into finished.
        approve(List.of(stitchedItems.get(3)));
        // Finished item 0 went to packaging and item 2 belongs to stitched item 3, so these are
        // the only OUT legs, in that order.
        assertThat(inventoryService.findTransactionByAccountId(finished)).filteredOn(leg -> leg.getType().equals("OUT"))
                .extracting(InventoryTransactionLeg::getParentDocumentId).containsExactly(items.get(0).getId(), items.get(2).getId());

        // A finished item whose stitched item has no legs is not moved when altered.
        JobCardItem cardItem = jobCardService.findCardRecursively(card.getId()).getItems().get(1);
        // Production 1 makes a single stitched item outside the job-card step.
        cardItem.setProduction(BigDecimal.ONE);
        StitchingOfflineItem loose = inventoryService.createStitchingOfflineItems(cardItem).get(0);
        loose.setQaStatus("APPROVED");
        approve(List.of(loose));
        FinishedItem altered = bundleService.getFinishedItem(null, null, null, null, null, "" + card.getId(), null).stream()
                .filter(item -> item.getStitchedItemId() == loose.getId()).findFirst().orElseThrow();
        altered.setQaStatus("ALTER");
        FinishedItemWrapper segregation = new FinishedItemWrapper();
        segregation.setItems(List.of(altered));
        inventoryService.segregateFinishedItems(segregation);
        // Finished now has 5 IN legs: 3 first, stitched item 3's re-entry and the loose item; the
        // altered loose item adds no OUT, so OUT stays 2.
        assertThat(legs(finished)).isEqualTo(Map.of("IN FINISHED_ITEM", 5L, "OUT FINISHED_ITEM", 2L));
    }

    @Test
    void finishedItemListFiltersNarrow() throws Exception {
        String sku = "fl-" + System.nanoTime();
        List<FinishedItem> items = finishedItems(sku);
        String today = LocalDate.now().toString();
        // Rows of parameter, value and expected size; only stitched item 3 comes from the card's
        // second item, so item-id 2 and sku-b each match one row.
        Object[][] expected = {{"id", "" + items.get(0).getId(), 1}, {"item-id", "2", 1}, {"sku", sku + "-b", 1}, {"count", "2", 2},
                {"start-date", today, 3}, {"end-date", today, 3}, {"start-date", LocalDate.now().plusDays(1).toString(), 0},
                {"end-date", LocalDate.now().minusDays(1).toString(), 0}};
        for (Object[] filter : expected) {
            List<FinishedItem> listed = modelList("items", get("/finishing/finished-items")
                    .param("job-card-id", "" + card.getId()).param((String) filter[0], (String) filter[1]));
            assertThat(listed).as(filter[0] + "=" + filter[1]).hasSize((Integer) filter[2]);
        }
    }

    @Test
    void segregationMovesApprovedAndAlteredItems() throws Exception {
        List<FinishedItem> items = finishedItems("sg-" + System.nanoTime());
        // The GET form prefills the wrapper with finished items awaiting segregation, including
        // items 0 and 2.
        FinishedItemWrapper form = (FinishedItemWrapper) mvc.perform(get("/finishing/segregate-inventory"))
                .andReturn().getModelAndView().getModel().get("wrapper");
        assertThat(form.getItems()).extracting(FinishedItem::getId).contains(items.get(0).getId(), items.get(2).getId());

        // Item 0 is approved into packaging, item 1 altered with no account, and item 2 approved
        // with account 0.
        String[][] rows = {{"APPROVED", "" + packaging}, {"ALTER", "0"}, {"APPROVED", "0"}};
        var request = post("/finishing/segregate-inventory").with(csrf());
        for (int i = 0; i < 3; i++) {
            String p = "items[" + i + "].";
            // Indexed names bind each row into the wrapper's items list.
            request.param(p + "id", "" + items.get(i).getId()).param(p + "itemId", "" + items.get(i).getItemId())
                    .param(p + "sku", items.get(i).getSku()).param(p + "stitchedItemId", "" + items.get(i).getStitchedItemId())
                    .param(p + "qaStatus", rows[i][0]).param(p + "accountId", rows[i][1]);
        }
        MvcResult result = mvc.perform(request).andReturn();
        mvc.perform(get("/finishing/finished-items").flashAttrs(result.getFlashMap()))
                .andExpect(content().string(containsString("Items Successfully saved !")));

        // Only item 0 reaches packaging; item 2, with account 0, is not moved.
        assertThat(legs(packaging)).isEqualTo(Map.of("IN FINISHED_ITEM", 1L));
        // Finished loses items 0 and 1, and the altered item 1 goes back to the stitched account.
        assertThat(legs(finished)).isEqualTo(Map.of("IN FINISHED_ITEM", 3L, "OUT FINISHED_ITEM", 2L));
        assertThat(legs(stitched)).containsEntry("IN FINISHED_ITEM", 1L);
        List<FinishedItem> saved = bundleService.getFinishedItem(null, null, null, null, null, "" + card.getId(), null);
        saved.sort(Comparator.comparing(FinishedItem::getId));
        // All three are QA-checked, but only the item moved into packaging is marked segregated.
        assertThat(saved).extracting(item -> item.getIsQa() + " " + item.getIsSegregated() + " " + item.getQaStatus())
                .containsExactly("true true APPROVED", "true false ALTER", "true false APPROVED");
        // The form posts no barcode, yet every stored barcode stays the same.
        assertThat(saved).extracting(FinishedItem::getBarcode).isEqualTo(items.stream().map(FinishedItem::getBarcode).toList());
        // The creator also survives the form post, which does not send it.
        assertThat(saved.get(0).getCreatedBy()).isEqualTo("tester");
    }

    @Test
    void finishedItemViewShowsTheItem() throws Exception {
        FinishedItem item = finishedItems("fv-" + System.nanoTime()).get(0);
        // The view page must show the finished item's barcode.
        mvc.perform(get("/inventory-artifacts/finished-item/" + item.getId())).andExpect(content().string(containsString(item.getBarcode())));
    }
}
