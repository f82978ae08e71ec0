package com.zaltatro.framework.statistics.kpi.entity;

public class KpiEntity {
}
