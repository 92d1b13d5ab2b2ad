/*
 * Packaging-stage pages under /packaging. Bare /packaging redirects to a filtered list of
 * inventory accounts, which is shown together with all locations.
 */
package com.wellevex.controller;

import com.wellevex.service.InventoryAccountService;
import com.wellevex.service.LocationService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "/packaging")
public class PackagingController {

    private final InventoryAccountService inventoryAccountService;
    private final LocationService locationService;

    public PackagingController(InventoryAccountService inventoryAccountService, LocationService locationService) {
        this.inventoryAccountService = inventoryAccountService;
        this.locationService = locationService;
    }

    @GetMapping
    public String showHome(Model model) {

        // The section root has no view of its own and redirects to the account list.
        return "redirect:/packaging/inventory-accounts";
    }

    @GetMapping(value = "/inventory-accounts")
    public String showInventoryAccounts(
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "title", required = false) String title,
            @RequestParam(value = "active", required = false) String active,
            @RequestParam(value = "created-by", required = false) String createdBy,
            @RequestParam(value = "start-date", required = false) String startDate,
            @RequestParam(value = "end-date", required = false) String endDate,
            @RequestParam(value = "site-id", required = false) String siteId,
            @RequestParam(value = "count", required = false) Long count,
            Model model) {

        // The cutting and finishing account pages pass "PROCESS" with a stage value and false.
        // This page passes null for both of those arguments and true as the last one, and passes
        // the user's filters through unchanged.
        model.addAttribute("accounts", inventoryAccountService.getInventoryAccounts(id, title, active, createdBy, startDate, endDate, siteId, count, null, null, true));
        model.addAttribute("locations", locationService.findAll());
        return "/packaging/inventory-accounts";
    }

}
