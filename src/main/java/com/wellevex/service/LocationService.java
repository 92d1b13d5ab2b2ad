/*
 * Lists every location through the location DAO, with no filtering or extra logic.
 */
package com.wellevex.service;

import com.wellevex.dao.ctp.LocationDAO;
import com.wellevex.model.ctp.Location;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LocationService {
	private final LocationDAO locationDAO;

	public LocationService(LocationDAO locationDAO) {
		this.locationDAO = locationDAO;
	}

	public List<Location> findAll() {
		return locationDAO.findAll();
	}
}
