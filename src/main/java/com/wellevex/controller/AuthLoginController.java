/*
 * Serves the login page on GET /login by returning the auth/login view, adding nothing to the
 * model.
 */
package com.wellevex.controller;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class AuthLoginController {

    @GetMapping("/login")
    public String showLoginPage(Model model) {
        return "auth/login";
    }

}
