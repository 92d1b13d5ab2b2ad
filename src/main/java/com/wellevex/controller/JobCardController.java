/*
 * Job card pages under /job-cards: a list, a new form and an edit form, plus four POST handlers.
 * The value of the user request parameter chooses draft or post handling, and an id in the path
 * chooses the edit URL over the new one. All four set the status on the bound card, save it
 * through the service, and redirect to the list with a flash message.
 */
package com.wellevex.controller;

import com.wellevex.model.ctp.JobCard;
import com.wellevex.service.JobCardService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/job-cards")
public class JobCardController {

    private final JobCardService jobCardService;

    public JobCardController(JobCardService jobCardService) {

        this.jobCardService = jobCardService;
    }

    @GetMapping
    public String showJobCardList(Model model) {
        model.addAttribute("cards", jobCardService.getCards());
        return "job-card-list";
    }

    @GetMapping(value = "/new")
    public String showJobCardForm(Model model) {
        model.addAttribute("jobCard", jobCardService.createNewJobCard());
        model.addAttribute("cutPieceTypes", jobCardService.getAllPieceTypes());
        return "job-card-add";
    }

    @GetMapping(value = "/edit/{id}")
    public String showJobCardEditForm(@PathVariable("id") long id, Model model) {
        // Loads the card through the service's recursive lookup rather than a plain find, and adds
        // the piece types for the form's choices.
        model.addAttribute("jobCard", jobCardService.findCardRecursively(id));
        model.addAttribute("cutPieceTypes", jobCardService.getAllPieceTypes());
        return "job-card-edit";
    }

    /**
     * Spring matches this handler only when the request carries user=draft; a POST to /edit whose
     * user value matches neither handler is rejected.
     */
    @PostMapping(value = "/edit", params = "user=draft")
    public String saveJobCard(@ModelAttribute JobCard jobCard, RedirectAttributes redirectAttributes, Model model) {
        try {
            // Saving a draft always resets the inventory status to not-received-yet, overwriting
            // any value the form submitted.
            jobCard.setStatus(JobCard.Status.DRAFT.name());
            jobCard.setInventoryStatus(JobCard.InventoryStatus.NOT_RECEIVED_YET.name());
            jobCardService.save(jobCard);
            redirectAttributes.addFlashAttribute("success", "Successfully saved!");
        } catch (Exception ex) {
            redirectAttributes.addFlashAttribute("error", ex.getMessage());
        }
        return "redirect:/job-cards";
    }

    /**
     * Edit-form version of the draft save, with the same behaviour.
     */
    @PostMapping(value = "/edit/{id}", params = "user=draft")
    public String saveJobCardEdit(@ModelAttribute JobCard jobCard, @PathVariable long id, RedirectAttributes redirectAttributes, Model model) {
        try {
            jobCard.setStatus(JobCard.Status.DRAFT.name());
            jobCard.setInventoryStatus(JobCard.InventoryStatus.NOT_RECEIVED_YET.name());
            jobCardService.save(jobCard);
            redirectAttributes.addFlashAttribute("success", "Successfully saved!");
        } catch (Exception ex) {
            redirectAttributes.addFlashAttribute("error", ex.getMessage());
        }
        return "redirect:/job-cards";
    }


    @PostMapping(value = "/edit", params = "user=post")
    public String postJobCard(@ModelAttribute JobCard jobCard, RedirectAttributes redirectAttributes, Model model) {
        try {
            // Posting sets only the status, so the inventory status keeps whatever value was bound
            // from the form.
            jobCard.setStatus(JobCard.Status.POSTED.name());
            jobCardService.save(jobCard);
            redirectAttributes.addFlashAttribute("success", "Successfully saved!");
        } catch (Exception ex) {
            // Any exception during the save becomes an error flash message, which the list page
            // shows after the redirect.
            redirectAttributes.addFlashAttribute("error", ex.getMessage());
        }
        return "redirect:/job-cards";
    }

    /**
     * Edit-form version of the post handler, with the same behaviour.
     */
    @PostMapping(value = "/edit/{id}", params = "user=post")
    public String postJobCardEdit(@ModelAttribute JobCard jobCard, @PathVariable long id, RedirectAttributes redirectAttributes, Model model) {
        try {
            jobCard.setStatus(JobCard.Status.POSTED.name());
            jobCardService.save(jobCard);
            redirectAttributes.addFlashAttribute("success", "Successfully saved!");
        } catch (Exception ex) {
            redirectAttributes.addFlashAttribute("error", ex.getMessage());
        }
        return "redirect:/job-cards";
    }

}
