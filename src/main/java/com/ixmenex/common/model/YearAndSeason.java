package com.ixmenex.common.model;

import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.UsList;

/**
 * The brands, years and seasons the style search offers.
 */
public class YearAndSeason {
    public UsList<CDS> brand;
    public UsList<CDS> years;
    public UsList<CDS> seasons;
}
