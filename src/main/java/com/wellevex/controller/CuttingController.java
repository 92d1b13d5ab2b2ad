/*
 * Web pages for the cutting stage under /cutting. GET handlers put service lookups into the model
 * and return a view name. POST handlers either receive a job card's inventory into an account or
 * build a master bundle, then redirect back to the form with a success or error flash message.
 * Filtered list pages take each filter as an optional string and pass it straight to a service.
 * Barcode generation is the one handler that returns a file response instead of a view.
 */
package com.wellevex.controller;

import com.wellevex.dao.ctp.BundleWrapper;
import com.wellevex.service.BarcodeService;
import com.wellevex.service.BundleService;
import com.wellevex.service.InventoryAccountService;
import com.wellevex.service.InventoryService;
import com.wellevex.service.JobCardService;
import com.wellevex.service.LocationService;

import java.util.Arrays;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/cutting")
public class CuttingController {

    private final InventoryAccountService inventoryAccountService;
    private final JobCardService jobCardService;
    private final InventoryService inventoryService;
    private final LocationService locationService;
    private final BundleService bundleService;
    private final BarcodeService barcodeService;

    /**
     * Constructor injection: Spring supplies each service bean, and the final fields stay fixed
     * for the controller's life.
     */
    public CuttingController(InventoryAccountService inventoryAccountService, JobCardService jobCardService, InventoryService inventoryService, LocationService locationService, BundleService bundleService, BarcodeService barcodeService) {
        this.inventoryAccountService = inventoryAccountService;
        this.jobCardService = jobCardService;
        this.inventoryService = inventoryService;
        this.locationService = locationService;
        this.bundleService = bundleService;
        this.barcodeService = barcodeService;
    }


    /**
     * Bare /cutting has no page of its own and redirects to the receive-inventory form.
     */
    @GetMapping
    public String homePage(Model model) {
        return "redirect:/cutting/receive-inventory";
    }

    /*
    *******************
    **  RECEIVE INVENTORY
    ********************
    */

    @GetMapping(value = "/receive-inventory")
    public String receiveInventoryForm(Model model) {
        // The account list comes from the service with the fixed argument 1L, and the piece types
        // supply the form's type choices.
        model.addAttribute("accounts", inventoryAccountService.findInventoryAccounts(1L));
        model.addAttribute("cutPieceTypes", jobCardService.getAllPieceTypes());
        return "/cutting/receive-inventory";
    }

    @GetMapping(value = "/inventory-accounts")
    public String getInventoryAccounts(
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "title", required = false) String title,
            @RequestParam(value = "active", required = false) String active,
            @RequestParam(value = "created-by", required = false) String createdBy,
            @RequestParam(value = "start-date", required = false) String startDate,
            @RequestParam(value = "end-date", required = false) String endDate,
            @RequestParam(value = "site-id", required = false) String siteId,
            @RequestParam(value = "count", required = false) Long count,
            Model model
    ) {
        // Each filter is null when absent and is passed through unchanged. The last three
        // arguments are fixed here, and the finishing and packaging account pages call the same
        // service method with different fixed values.
        model.addAttribute("accounts", inventoryAccountService.getInventoryAccounts(id, title, active, createdBy, startDate, endDate, siteId, count, "PROCESS", "1", false));
        model.addAttribute("locations", locationService.findAll());
        return "/cutting/inventory-accounts";
    }


    /**
     * Both request parameters are required longs, so Spring rejects a missing or non-numeric value
     * before this method runs.
     */
    @PostMapping(value = "/receive-inventory")
    public String receiveInventoryToCuttingAccount(Model model, RedirectAttributes redirectAttributes,
                                                   @RequestParam("job-card-id") long jobCardId, @RequestParam("account-id") long accountId) {
        // Any exception from the service becomes an error flash message instead of an error page.
        // Redirecting after the POST keeps a browser refresh from submitting the receipt again.
        try {
            inventoryService.receiveJobCardInventory(jobCardId, accountId);
            redirectAttributes.addFlashAttribute("success", "Inventory Success Received");
        } catch (Exception ex) {
            redirectAttributes.addFlashAttribute("error", ex.getMessage());
        }
        return "redirect:/cutting/receive-inventory";
    }


    /**
     * account-id is required, so a request without it fails before the service is called.
     */
    @GetMapping(value = "/inventory-transactions")
    public String getInventoryTransactionsByAccount(@RequestParam(value = "account-id", required = true) long accountId, Model model) {

        model.addAttribute("transactions", inventoryService.findTransactionByAccountId(accountId));
        return "/cutting/inventory-transactions";
    }

    /**
     * Shows the item summary the service builds for one account; like the transaction page, it
     * requires account-id.
     */
    @GetMapping(value = "/inventory-summary")
    public String getInventorySummaryByAccount(@RequestParam(value = "account-id", required = true) long accountId, Model model) {

        model.addAttribute("summaries", inventoryService.findItemSummaryByAccountId(accountId));
        return "/cutting/inventory-summary";
    }

    /*
     ********************
     **  GENERATE BUNDLE
     ********************
     */

    @GetMapping(value = "/generate-master-barcode")
    public String showMasterBundleForm(Model model) {
        // An empty wrapper gives the form a model object to bind its fields to, and the POST
        // handler receives it back filled in.
        model.addAttribute("wrapper", new BundleWrapper());
        return "/cutting/generate-master-barcode";
    }

    @PostMapping(value = "/generate-master-barcode")
    public String generateMasterBarcode(@ModelAttribute BundleWrapper wrapper, RedirectAttributes redirectAttributes, Model model) {
        try {
            // The service returns the new master bundle's id, which is shown to the user in the
            // flash message.
            long id = bundleService.createMasterBundle(wrapper);
            redirectAttributes.addFlashAttribute("success", "Successfully Created Master Bundle : " + id);
        } catch (Exception e) {
            redirectAttributes.addFlashAttribute("error", e.getMessage());
        }
        return "redirect:/cutting/generate-master-barcode";
    }

    /**
     * Ids and dates arrive as optional strings, so any parsing or validation of them happens in
     * the service; count is the only numeric filter.
     */
    @GetMapping(value = "/bundles")
    public String showBundles(
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "sku", required = false) String sku,
            @RequestParam(value = "jc-id", required = false) String jobCardId,
            @RequestParam(value = "master-id", required = false) String masterId,
            @RequestParam(value = "type", required = false) String type,
            @RequestParam(value = "status", required = false) String status,
            @RequestParam(value = "start-date", required = false) String startDate,
            @RequestParam(value = "end-date", required = false) String endDate,
            @RequestParam(value = "count", required = false) Long count,
            Model model
    ) {
        model.addAttribute("bundles", bundleService.getBundles(id, sku, jobCardId, masterId, type, status, startDate, endDate, count));
        model.addAttribute("types", jobCardService.getAllPieceTypes());
        return "/cutting/bundles";
    }

    @GetMapping(value = "/master-bundles")
    public String showMasterBundles(
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "jc-id", required = false) String jobCardId,
            @RequestParam(value = "start-date", required = false) String startDate,
            @RequestParam(value = "end-date", required = false) String endDate,
            @RequestParam(value = "count", required = false) Long count,
            Model model
    ) {
        // Same pattern as the bundle list, with fewer filters.
        model.addAttribute("masterBundles", bundleService.getMasterBundles(id, jobCardId, startDate, endDate, count));
        return "/cutting/master-bundles";
    }

    @GetMapping(value = "/get-child-bundles")
    public String showBundlesFromMaster(@RequestParam("master-id") long masterId, Model model) {
        // master-id is required, so the child list is always limited to one master bundle.
        model.addAttribute("bundles", bundleService.findBundlesByMasterId(masterId));
        return "/cutting/child-bundles";
    }

    /**
     * Unlike the other POST handlers, this one does not catch exceptions, so they leave the
     * controller and no flash message is set.
     */
    @PostMapping("/generate-barcodes")
    public ResponseEntity<InputStreamResource> generateBarcode(@RequestParam(name = "ids", required = true) Long[] ids, @RequestParam(name = "artifactType", required = true) String artifactType) throws Exception {
        // The id array is wrapped as a fixed-size list and passed with artifactType to the
        // service, which builds the whole ResponseEntity sent back to the client.
        return barcodeService.generateBarcodes(Arrays.asList(ids), artifactType);

    }

}
