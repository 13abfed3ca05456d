package com.dream.rsk.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.workflow.domain.BaseWorkflow;

/**
 * <pre>
 * Description: a risk (workflow object RSK); its other fields are custom fields in its ext table
 * </pre>
 */
@Entity
@Table(name = "en_rsk")
public class RskDO extends BaseWorkflow {
}
