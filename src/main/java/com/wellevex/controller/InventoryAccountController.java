/*
 * Create and edit pages for inventory accounts under /inventory-accounts. The new form and the
 * edit form both load the list of processes to choose from. Both POST endpoints bind the submitted
 * form into an InventoryAccount, call the same save method and redirect to the list with a success
 * or error flash message, so the controller itself draws no line between creating and updating.
 */
package com.wellevex.controller;

import com.wellevex.model.ctp.InventoryAccount;
import com.wellevex.service.InventoryAccountService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/inventory-accounts")
public class InventoryAccountController {

    private final InventoryAccountService inventoryAccountService;

    public InventoryAccountController(InventoryAccountService inventoryAccountService) {
        this.inventoryAccountService = inventoryAccountService;
    }

    @GetMapping
    public String showInventoryAccounts(Model model) {
        // Unlike the stage pages, this list uses the service's no-argument lookup and applies no
        // filters.
        model.addAttribute("accounts", inventoryAccountService.findInventoryAccounts());
        return "inventory-account-list";
    }

    @GetMapping(value = "/new")
    public String showNewForm(Model model) {
        // The blank account comes from the service rather than a plain constructor, so any
        // defaults it sets show up prefilled on the form.
        model.addAttribute("account", inventoryAccountService.createNewAccount());
        model.addAttribute("processes", inventoryAccountService.getAllProcess());
        return "inventory-account-add";
    }

    @GetMapping(value = "/edit/{id}")
    public String showEditForm(@PathVariable long id, Model model) {
        // Loads the stored account named by the path id for the edit form.
        model.addAttribute("account", inventoryAccountService.find(id));
        model.addAttribute("processes", inventoryAccountService.getAllProcess());
        return "inventory-account-edit";
    }

    @PostMapping(value = "/edit")
    public String saveNewForm(@ModelAttribute InventoryAccount inventoryAccount, RedirectAttributes redirectAttributes) {

        // Exceptions from saving become an error flash message, and the redirect after the POST
        // prevents a second submission on refresh.
        try {
            inventoryAccountService.saveAccount(inventoryAccount);
            redirectAttributes.addFlashAttribute("success", "Inventory Account Successfully Added");
        } catch (Exception e) {
            redirectAttributes.addFlashAttribute("error", e.getMessage());
        }
        return "redirect:/inventory-accounts";
    }

    /**
     * Handles the edit form's submission in the same way as the create endpoint above.
     */
    @PostMapping(value = "/edit/{id}")
    public String saveNewForm(@ModelAttribute InventoryAccount inventoryAccount, @PathVariable long id, RedirectAttributes redirectAttributes) {
        try {
            inventoryAccountService.saveAccount(inventoryAccount);
            redirectAttributes.addFlashAttribute("success", "Inventory Account Successfully Added");
        } catch (Exception e) {
            redirectAttributes.addFlashAttribute("error", e.getMessage());
        }
        return "redirect:/inventory-accounts";
    }

}
