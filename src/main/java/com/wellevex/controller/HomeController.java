/*
 * Serves the home view at the application root; with no class-level or method path, this GET
 * mapping matches the root URL.
 */
package com.wellevex.controller;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class HomeController {


    @GetMapping
    public String showHome(Model model) {
        return "home";
    }

}
