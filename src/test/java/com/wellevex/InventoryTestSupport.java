/*
 * Builds fixture data for the inventory tests and wraps the MockMvc calls they share, inside a
 * full Spring Boot context where every request runs as the mock user tester. account and card save
 * rows directly through the services. receive posts to the cutting screen with a CSRF token.
 * bundles and modelList read lists back from the rendered view's model rather than from its HTML.
 */
package com.wellevex;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.wellevex.model.ctp.Bundle;
import com.wellevex.model.ctp.CutPiece;
import com.wellevex.model.ctp.InventoryAccount;
import com.wellevex.model.ctp.JobCard;
import com.wellevex.model.ctp.JobCardItem;
import com.wellevex.service.InventoryAccountService;
import com.wellevex.service.JobCardService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Rows that the cutting and finishing tests start from: accounts and a posted job card.
 */
@SpringBootTest
@AutoConfigureMockMvc
@WithMockUser("tester")
abstract class InventoryTestSupport {

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JobCardService jobCardService;
    @Autowired
    private InventoryAccountService inventoryAccountService;

    /**
     * Creates and saves an account under the given process id and returns its generated id; the
     * nanoTime suffix keeps titles distinct between calls.
     */
    protected long account(long processId, boolean packaging) {
        InventoryAccount account = inventoryAccountService.createNewAccount();
        account.setTitle("test-" + System.nanoTime());
        account.setParentEntityId(processId);
        account.setIsPackaging(packaging);
        inventoryAccountService.saveAccount(account);
        return account.getId();
    }

    /**
     * Builds an unsaved item with one cut piece per given type, each of quantity 5; repeating a
     * type, as card does with Front, yields two separate pieces rather than one of quantity 10.
     */
    private static JobCardItem item(long itemId, String sku, int expected, String... pieceTypes) {
        JobCardItem item = new JobCardItem();
        item.setItemId(itemId);
        item.setSku(sku);
        item.setExpectedProductionQuantity(BigDecimal.valueOf(expected));
        for (String type : pieceTypes) {
            CutPiece piece = new CutPiece();
            piece.setType(type);
            piece.setQuantity(BigDecimal.valueOf(5));
            item.getCutPieces().add(piece);
        }
        return item;
    }

    /** A posted card: item 1 with two Front pieces, item 2 with a Sleeve. */
    protected JobCard card(String sku) {
        JobCard card = jobCardService.createNewJobCard();
        card.setStatus(JobCard.Status.POSTED.name());
        // List.of is immutable, so it is copied into an ArrayList to give the card a list that can
        // still be changed. Item 1 expects 3 units and item 2 expects 2, with -b appended to its
        // sku.
        card.setItems(new ArrayList<>(List.of(item(1, sku, 3, "Front", "Front"), item(2, sku + "-b", 2, "Sleeve"))));
        jobCardService.save(card);
        return card;
    }

    /** Receives the card into the account through the cutting screen. */
    protected MvcResult receive(JobCard card, long accountId) throws Exception {
        return mvc.perform(post("/cutting/receive-inventory").with(csrf())
                .param("job-card-id", "" + card.getId()).param("account-id", "" + accountId)).andReturn();
    }

    /**
     * filter is either empty or a name-value pair: only filter[0] and filter[1] are read, so
     * bundles(card, "sku", "x") adds sku=x, and a single element throws
     * ArrayIndexOutOfBoundsException.
     */
    protected List<Bundle> bundles(JobCard card, String... filter) throws Exception {
        MockHttpServletRequestBuilder request = get("/cutting/bundles").param("jc-id", "" + card.getId());
        return modelList("bundles", filter.length == 0 ? request : request.param(filter[0], filter[1]));
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> modelList(String attribute, MockHttpServletRequestBuilder request) throws Exception {
        // The cast is unchecked, so a wrong T only fails when an element is read, and a missing
        // attribute returns null.
        return (List<T>) mvc.perform(request).andReturn().getModelAndView().getModel().get(attribute);
    }
}
