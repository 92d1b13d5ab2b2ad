/*
 * Web pages for the finishing stage under /finishing: a filtered list of finished items, the
 * finishing inventory accounts, and a segregation form. The segregation GET loads the items not
 * yet segregated straight from the DAO into a wrapper, and the user assigns them on the form. The
 * POST then hands the bound wrapper to the inventory service and redirects to the finished-item
 * list with a flash message.
 */
package com.wellevex.controller;

import com.wellevex.dao.ctp.FinishedItemDAO;
import com.wellevex.model.ctp.FinishedItemWrapper;
import com.wellevex.service.BundleService;
import com.wellevex.service.InventoryAccountService;
import com.wellevex.service.InventoryService;
import com.wellevex.service.LocationService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/finishing")
public class FinishingController {

    /**
     * Used directly, without a service, to load the items waiting for segregation.
     */
    private final FinishedItemDAO finishedItemDAO;
    private final BundleService bundleService;
    private final InventoryAccountService inventoryAccountService;
    private final LocationService locationService;
    private final InventoryService inventoryService;

    public FinishingController(FinishedItemDAO finishedItemDAO, BundleService bundleService, InventoryAccountService inventoryAccountService, LocationService locationService, InventoryService inventoryService) {
        this.finishedItemDAO = finishedItemDAO;
        this.bundleService = bundleService;
        this.inventoryAccountService = inventoryAccountService;
        this.locationService = locationService;
        this.inventoryService = inventoryService;
    }

    @GetMapping
    public String showHome(Model model) {
        // Bare /finishing redirects to the finished-item list.
        return "redirect:/finishing/finished-items";
    }

    @GetMapping(value = "/finished-items")
    public String showFinishedItems(
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "item-id", required = false) String itemId,
            @RequestParam(value = "sku", required = false) String sku,
            @RequestParam(value = "start-date", required = false) String startDate,
            @RequestParam(value = "end-date", required = false) String endDate,
            @RequestParam(value = "job-card-id", required = false) String jobCardId,
            @RequestParam(value = "count", required = false) Long count,
            Model model
    ) {

        // Each filter is optional and passed through unchanged; null means the filter was not
        // supplied.
        model.addAttribute("items", bundleService.getFinishedItem(id, itemId, sku, startDate, endDate, jobCardId, count));
        return "finishing/finished-item-list";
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
        // Same service call as the cutting account page, but with "5" in place of "1" as the
        // second-to-last fixed argument.
        model.addAttribute("accounts", inventoryAccountService.getInventoryAccounts(id, title, active, createdBy, startDate, endDate, siteId, count, "PROCESS", "5", false));
        model.addAttribute("locations", locationService.findAll());
        return "/finishing/inventory-accounts";
    }

    /**
     * The path has no leading slash, but Spring joins it to the class-level /finishing, giving
     * /finishing/segregate-inventory.
     */
    @GetMapping(value = "segregate-inventory")
    public String segregateFinishedItems(Model model) {

        // Accounts come from a separate lookup for finished items, not from the filtered query the
        // account page uses.
        model.addAttribute("accounts", inventoryAccountService.findInventoryAccountsForFinishedItems());
        // The form binds a list of items, which needs a wrapper object; on submit Spring binds the
        // indexed fields back into the wrapper's items.
        FinishedItemWrapper wrapper = new FinishedItemWrapper();
        wrapper.setItems(finishedItemDAO.findNotSegregated());
        model.addAttribute("wrapper", wrapper);
        return "/finishing/segregate-inventory";
    }

    @PostMapping(value = "segregate-inventory")
    public String segregateFinishItemsInventory(@ModelAttribute FinishedItemWrapper wrapper, RedirectAttributes redirectAttributes, Model model) {

        // Any exception becomes an error flash message. In both outcomes the redirect goes to the
        // finished-item list, not back to this form.
        try {
            inventoryService.segregateFinishedItems(wrapper);
            redirectAttributes.addFlashAttribute("success", "Items Successfully saved !");
        } catch (Exception e) {
            redirectAttributes.addFlashAttribute("error", e.getMessage());
        }
        return "redirect:/finishing/finished-items";
    }
}
