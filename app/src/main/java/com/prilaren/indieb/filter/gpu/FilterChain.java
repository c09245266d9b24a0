/*
 * Links GPUFilters into chains by registering each appended filter as a target of the filter
 * before it, then draws the chains and finishes with a single output filter. The calls must come
 * in order: startChain, then append or appendAt, then attachOutput, and then render once per
 * frame.
 */
package com.prilaren.indieb.filter.gpu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class FilterChain {
    // 责任链模式,从集合中选第一个filter开始,串接成Chain
    // 最后的OutputFilter绑定到上一个Chain的最后一个Filter上
    private List<LinkedList<GPUFilter>> chains = new ArrayList<>();
    /**
     * Drawn last in render and set only by attachOutput, so attachOutput must run before the first
     * render.
     */
    private GPUFilter outputFilter;
    private LinkedList<GPUFilter> currentChain;
    /**
     * Cleared at the end of each render, so it only deduplicates within one frame.
     */
    private HashSet<GPUFilter> visited = new HashSet<>();

    /**
     * Later append, appendAt and attachOutput calls work on this new chain.
     */
    public FilterChain startChain(GPUFilter filter) {
        LinkedList<GPUFilter> chain = new LinkedList<>();
        chains.add(chain);
        chain.add(filter);

        currentChain = chain;
        return this;
    }

    public void release() {
        if (outputFilter != null) {
            outputFilter.release();
        }
        if (chains == null) {
            return;
        }

        for (LinkedList<GPUFilter> chain : chains) {
            for (GPUFilter filter : chain) {
                filter.release();
            }
            chain.clear();
        }
        chains.clear();
    }

    public void attachOutput(GPUFilter filter) {
        // 绑定输出端，filter
        GPUFilter chainLastFilter = currentChain.getLast();
        outputFilter = filter;
        outputFilter.setInputSource(0, chainLastFilter, false);
    }

    public FilterChain append(GPUFilter filter) {
        GPUFilter lastFilter;
        try {
            lastFilter = currentChain.getLast();
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
        currentChain.add(filter);
        // The previous filter's next draw writes its output into slot 0 of this filter.
        filter.setInputSource(0, lastFilter, false);

        return this;
    }

    /**
     * Works like append but fills the chosen slot, for example slot 1 of a two-input
     * BlendAddFilter.
     */
    public FilterChain appendAt(GPUFilter filter, int targetTextureSlot) {
        GPUFilter lastFilter;
        try {
            lastFilter = currentChain.getLast();
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
        currentChain.add(filter);
        filter.setInputSource(targetTextureSlot, lastFilter, false);

        return this;
    }

    // 将图片开始渲染
    // 遍历各个链路，直到最后一个末端
    // 从上游追溯到末尾，是一个多入单出的结构
    public int render(int imageTexture, int imageWidth, float time) {
        // Each chain's filters, except its last one, are drawn in list order, so upstream output
        // reaches the targets before they draw. visited stops a filter listed in several chains
        // from drawing twice in one frame.
        for (LinkedList<GPUFilter> chain : chains) {
            for (int i = 0; i < chain.size() - 1; i++) {
                if (!visited.contains(chain.get(i))) {
                    chain.get(i).setTime(time);
                    chain.get(i).drawToTexture();
                    visited.add(chain.get(i));
                }
            }
        }

        // 再渲染输出
        visited.clear();
        outputFilter.setTime(time);
        int outputTexture = outputFilter.drawToTexture();
        return outputTexture;
    }

    /**
     * Same steps as startChain.
     */
    public FilterChain startNewChain(GPUFilter filter) {
        LinkedList<GPUFilter> chain = new LinkedList<>();
        chains.add(chain);
        chain.add(filter);

        currentChain = chain;
        return this;
    }
}
