/*
 * Drives the job card and inventory account screens through MockMvc, checking results in rendered
 * HTML and with direct SQL through JdbcTemplate. Each test suffixes its names with
 * System.nanoTime, so rows left by other tests or earlier runs match neither its SQL lookups nor
 * its title filters. postNewCard and addAccount submit a form, confirm the redirect, then recover
 * the new row's id by an exact sku or title query. The tests use that id to fetch, edit and
 * filter.
 */
package com.wellevex;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.wellevex.model.ctp.JobCard;
import com.wellevex.model.ctp.JobCardItem;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class JobCardAndAccountTest extends InventoryTestSupport {

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Submits a new card with two items: itemId 11 with Front and Back pieces of 5 each, and
     * itemId 12 with one Sleeve piece of 2. The user value picks the status: draft must list as
     * DRAFT, any other value as POSTED.
     */
    private long postNewCard(String sku, String user) throws Exception {
        MvcResult result = mvc.perform(post("/job-cards/edit").with(csrf()).param("user", user)
                        .param("inventoryStatus", "NOT_RECEIVED_YET")
                        .param("items[0].itemId", "11").param("items[0].sku", sku).param("items[0].expectedProductionQuantity", "10")
                        .param("items[0].cutPieces[0].type", "Front").param("items[0].cutPieces[0].quantity", "5")
                        .param("items[0].cutPieces[1].type", "Back").param("items[0].cutPieces[1].quantity", "5")
                        .param("items[1].itemId", "12").param("items[1].sku", sku + "-b").param("items[1].expectedProductionQuantity", "4")
                        .param("items[1].cutPieces[0].type", "Sleeve").param("items[1].cutPieces[0].quantity", "2"))
                .andExpect(redirectedUrl("/job-cards")).andReturn();
        // Only the first item has exactly this sku, because the second has -b appended, so one row
        // comes back; a reused sku would make queryForObject throw.
        long id = jdbc.queryForObject("SELECT job_card_id FROM job_card_item WHERE sku = ?", Long.class, sku);
        // The redirect's flash map is passed on so the saved message set before the redirect shows
        // on the list page, and the row must show id, status and NOT_RECEIVED_YET in adjacent
        // cells.
        mvc.perform(get("/job-cards").flashAttrs(result.getFlashMap()))
                .andExpect(content().string(containsString("Successfully saved!")))
                .andExpect(content().string(containsString("<td>" + id + "</td><td>"
                        + ("draft".equals(user) ? "DRAFT" : "POSTED") + "</td><td>NOT_RECEIVED_YET</td>")));
        return id;
    }

    @Test
    void newJobCardIsListedAsDraftOrPosted() throws Exception {
        String sku = "jc-" + System.nanoTime();
        long id = postNewCard(sku, "draft");
        JobCard card = jobCardService.findCardRecursively(id);
        assertThat(card.getItems()).extracting(item -> item.getCutPieces().size()).containsExactly(2, 1);
        // A different sku keeps this second card's id lookup from matching the first card's items.
        postNewCard(sku + "p", "post");
    }

    @Test
    void editJobCardUpdatesRowsAndAddsPiece() throws Exception {
        String sku = "je-" + System.nanoTime();
        long id = postNewCard(sku, "draft");
        JobCard card = jobCardService.findCardRecursively(id);
        JobCardItem first = card.getItems().get(0);
        // The edit form must render the second item's sku and the database id of the first item's
        // Back piece, which the edit below sends back.
        mvc.perform(get("/job-cards/edit/" + id)).andExpect(content().string(containsString("value=\"" + sku + "-b\"")))
                .andExpect(content().string(containsString("value=\"" + first.getCutPieces().get(1).getId() + "\"")));
        MockHttpServletRequestBuilder edit = post("/job-cards/edit/" + id).with(csrf()).param("user", "post")
                .param("id", "" + id).param("inventoryStatus", "NOT_RECEIVED_YET");
        // Every existing item and piece is resubmitted at its index with its id, as the edit form
        // would send it. Only the first item's expected quantity changes, from 10 to 20, and all
        // piece quantities become 5.
        for (int i = 0; i < 2; i++) {
            JobCardItem item = card.getItems().get(i);
            String p = "items[" + i + "].";
            edit.param(p + "id", "" + item.getId()).param(p + "itemId", "" + item.getItemId()).param(p + "sku", item.getSku())
                    .param(p + "expectedProductionQuantity", i == 0 ? "20" : "4").param(p + "totalProduction", "0");
            for (int j = 0; j < item.getCutPieces().size(); j++) {
                edit.param(p + "cutPieces[" + j + "].id", "" + item.getCutPieces().get(j).getId())
                        .param(p + "cutPieces[" + j + "].type", item.getCutPieces().get(j).getType())
                        .param(p + "cutPieces[" + j + "].quantity", "5");
            }
        }
        // Index 1 is free under the second item, which had only the Sleeve piece, and no id is
        // sent, so Collar arrives as a new piece.
        edit.param("items[1].cutPieces[1].type", "Collar").param("items[1].cutPieces[1].quantity", "3");
        mvc.perform(edit).andExpect(redirectedUrl("/job-cards"));

        JobCard saved = jobCardService.findCardRecursively(id);
        assertThat(saved.getStatus()).isEqualTo("POSTED");
        assertThat(saved.getItems()).hasSize(2);
        // isEqualByComparingTo ignores BigDecimal scale, so a stored 20.00 also passes.
        assertThat(saved.getItems().get(0).getExpectedProductionQuantity()).isEqualByComparingTo("20");
        assertThat(saved.getItems().get(0).getCutPieces()).hasSize(2);
        assertThat(saved.getItems().get(1).getCutPieces()).extracting("type").containsExactly("Sleeve", "Collar");
    }

    /**
     * Posts a new account under a PROCESS parent and returns its id, looked up by title, so the
     * title must be unique.
     */
    private long addAccount(String title, String processId, String packaging, String active, String site) throws Exception {
        mvc.perform(post("/inventory-accounts/edit").with(csrf()).param("title", title).param("active", active)
                .param("parentEntityType", "PROCESS").param("parentEntityId", processId)
                .param("isPackaging", packaging).param("locationSiteId", site)).andExpect(redirectedUrl("/inventory-accounts"));
        return jdbc.queryForObject("SELECT id FROM inventory_account WHERE title = ?", Long.class, title);
    }

    @Test
    void inventoryAccountsAreAddedListedAndEdited() throws Exception {
        // The blank form should offer the PROCESS parent type and have at least one checked input.
        mvc.perform(get("/inventory-accounts/new"))
                .andExpect(content().string(containsString("value=\"PROCESS\"")))
                .andExpect(content().string(containsString("checked=\"checked\"")));
        String title = "acc-" + System.nanoTime();
        long id = addAccount(title, "1", "false", "true", "1");
        mvc.perform(get("/inventory-accounts")).andExpect(content().string(containsString("<td>" + id + "</td><td>" + title + "</td>")));
        mvc.perform(get("/inventory-accounts/edit/" + id)).andExpect(content().string(containsString("value=\"" + title + "\"")));
        // Renames the account to the title plus x and moves it to process 5, sending no active,
        // isPackaging or locationSiteId fields.
        mvc.perform(post("/inventory-accounts/edit/" + id).with(csrf()).param("id", "" + id).param("title", title + "x")
                .param("parentEntityType", "PROCESS").param("parentEntityId", "5")).andExpect(redirectedUrl("/inventory-accounts"));
        // The LIKE pattern matches both the old and the new title, so a count of 1 shows the edit
        // changed the row instead of adding one.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM inventory_account WHERE title LIKE ?", Integer.class, title + "%")).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT parent_entity_id FROM inventory_account WHERE id = ?", Long.class, id)).isEqualTo(5);
    }

    @Test
    void accountListsPerProcessAndFilters() throws Exception {
        String t = "pa-" + System.nanoTime();
        // Process 1 accounts are expected on the cutting list whether active or not; process 5
        // accounts split between finishing and packaging by isPackaging.
        long cutting = addAccount(t + "-cut", "1", "false", "true", "1");
        long inactive = addAccount(t + "-off", "1", "false", "false", "2");
        addAccount(t + "-fin", "5", "false", "true", "1");
        addAccount(t + "-pack", "5", "true", "true", "1");
        mvc.perform(get("/cutting/inventory-accounts").param("title", t))
                .andExpect(content().string(containsString(t + "-cut"))).andExpect(content().string(containsString(t + "-off")))
                .andExpect(content().string(not(containsString(t + "-fin")))).andExpect(content().string(not(containsString(t + "-pack"))));
        mvc.perform(get("/finishing/inventory-accounts").param("title", t))
                .andExpect(content().string(containsString(t + "-fin"))).andExpect(content().string(not(containsString(t + "-cut"))))
                .andExpect(content().string(not(containsString(t + "-pack"))));
        mvc.perform(get("/packaging/inventory-accounts").param("title", t))
                .andExpect(content().string(containsString(t + "-pack"))).andExpect(content().string(not(containsString(t + "-fin"))));
        mvc.perform(get("/packaging")).andExpect(redirectedUrl("/packaging/inventory-accounts"));

        String today = LocalDate.now().toString(), tomorrow = LocalDate.now().plusDays(1).toString();
        // Each filter here, together with the title filter, must keep the inactive account and
        // drop the active one; the -off row differs from -cut in id, active flag and site.
        String[][] onlyInactive = {{"id", "" + inactive}, {"active", "false"}, {"site-id", "2"}, {"count", "1"}};
        for (String[] filter : onlyInactive) {
            mvc.perform(get("/cutting/inventory-accounts").param("title", t).param(filter[0], filter[1]))
                    .andExpect(content().string(containsString(t + "-off"))).andExpect(content().string(not(containsString(t + "-cut"))));
        }
        // No account was created by nobody, and today's rows fall outside both a start of tomorrow
        // and an end of yesterday, so no title with this prefix may appear.
        String[][] none = {{"created-by", "nobody"}, {"start-date", tomorrow}, {"end-date", LocalDate.now().minusDays(1).toString()}};
        for (String[] filter : none) {
            mvc.perform(get("/cutting/inventory-accounts").param("title", t).param(filter[0], filter[1]))
                    .andExpect(content().string(not(containsString(t + "-"))));
        }
        // Positive case: created-by must equal tester, the mock user set on the base class, and a
        // range from today to today must include rows created today.
        mvc.perform(get("/cutting/inventory-accounts").param("id", "" + cutting).param("created-by", "tester")
                        .param("start-date", today).param("end-date", today))
                .andExpect(content().string(containsString(t + "-cut")));
    }
}
