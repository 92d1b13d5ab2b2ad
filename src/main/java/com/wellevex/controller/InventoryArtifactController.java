/*
 * Read-only detail pages for single inventory artifacts. Each GET takes a numeric id from the
 * path, fetches one bundle or one finished item through the service, and renders its view.
 */
package com.wellevex.controller;

import com.wellevex.service.InventoryArtifactService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/inventory-artifacts")
public class InventoryArtifactController {

    private final InventoryArtifactService inventoryArtifactService;

    public InventoryArtifactController(InventoryArtifactService inventoryArtifactService) {
        this.inventoryArtifactService = inventoryArtifactService;
    }

    @GetMapping("/bundle/{id}")
    public String getBundleViewId(@PathVariable("id") long id, Model model) {
        // A non-numeric id fails path conversion before the service is called.
        model.addAttribute("bundle", inventoryArtifactService.findBundleById(id));
        return "bundle-view";
    }

    @GetMapping("/finished-item/{id}")
    public String getFinishItemById(@PathVariable("id") long id, Model model){
        // The finished item is given to its view under the model name finishedItem.
        model.addAttribute("finishedItem", inventoryArtifactService.findFinishedItemById(id));
        return "finished-item-view";
    }

}
