package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One metric per reader phase; a phase stays null until it has run.
 */
@Getter
@Setter
public class NFCPerformanceMetrics implements Serializable {

    private static final long serialVersionUID = 1L;

    private NFCPerformanceMetric accessControl;
    private NFCPerformanceMetric document;
    private NFCPerformanceMetric ldsBuffering;
    private NFCPerformanceMetric verification;
}
